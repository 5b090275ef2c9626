package com.melrotra.dp.xsb.api.commons.audit.resource;

/**
 * <p>
 * Object factory to create {@link AuditResource} instances.
 * </p>
 *
 */
public interface AuditResourceFactory {

	/**
	 * <p>
	 * Creates an {@link AuditResource} instance with the specified type and name.
	 * </p>
	 * <p>
	 * The representation of the resource will be as follows:
	 * </p>
	 * <code><pre>type "name"</pre></code>
	 *
	 * @param type The type; for example, "User", "Session", "Policy".
	 * @param name The resource name.
	 * @return The new {@link AuditResource} instance.
	 */
	TypedAndNamedAuditResource createTypedAndNamedAuditResource(String type, String name);

	/**
	 * <p>
	 * Creates an {@link AuditResource} instance with the specified type and identifier.
	 * </p>
	 * <p>
	 * The representation of the resource will be as follows:
	 * </p>
	 * <code><pre>type [id]</pre></code>
	 *
	 * @param type The type; for example, "User", "Session", "Policy".
	 * @param id   The resource identifier.
	 * @return The new {@link AuditResource} instance.
	 */
	TypedAuditResource createTypeAuditResource(String type, String id);

}
