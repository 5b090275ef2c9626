package com.melrotra.dp.xsb.api.commons.audit.resource;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;

/**
 * <p>
 * Immutable read-only {@link AuditResource} implementation that is represented using the following format:
 * </p>
 * <code><pre>type "name"</pre></code>
 *
 */
public final class TypedAndNamedAuditResource implements AuditResource {

	private final String type;
	private final String name;

	public TypedAndNamedAuditResource(String type, String name) {
		this.type = type;
		this.name = name;
	}

	@Override
	public String getDisplayName() {
		// Only the name is quoted. For example, type "Policy" and name "daily" give Policy
		// "daily". A null part prints as the text null.
		return this.type + " \"" + this.name + "\"";
	}

}
