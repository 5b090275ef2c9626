package com.melrotra.dp.xsb.api.commons.audit.resource;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;

/**
 * <p>
 * Immutable read-only {@link AuditResource} implementation that is represented using the following format:
 * </p>
 * <code><pre>type</pre></code>
 *
 */
public class TypedOnlyAuditResource implements AuditResource {

	private final String type;

	public TypedOnlyAuditResource(String type) {
		this.type = type;
	}

	@Override
	public String getDisplayName() {
		// Returns the bare type with nothing added. A null type comes back as null, not as the
		// text "null".
		return this.type;
	}

}
