package com.melrotra.dp.xsb.api.commons.audit.resource;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;

/**
 * <p>
 * Immutable read-only {@link AuditResource} implementation that is represented using the following format:
 * </p>
 * <code><pre>type [id]</pre></code>
 *
 */
public final class TypedAuditResource implements AuditResource {

	private final String type;
	private final String id;

	public TypedAuditResource(String type, String id) {
		this.type = type;
		this.id = id;
	}

	@Override
	public String getDisplayName() {
		// The identifier goes in square brackets. For example, type "Session" and id "42" give
		// Session [42]. A null part prints as the text null.
		return this.type + " [" + this.id + "]";
	}

}
