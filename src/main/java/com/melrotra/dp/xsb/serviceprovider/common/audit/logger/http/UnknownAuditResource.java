package com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http;

/**
 * The resource of a request whose audited resource could not be resolved.
 */
public final class UnknownAuditResource implements AuditResource {

	private static final UnknownAuditResource UNTYPED = new UnknownAuditResource();

	private UnknownAuditResource() {
	}

	public static AuditResource untyped() {
		return UNTYPED;
	}

	@Override
	public String getDisplayName() {
		return "UNKNOWN";
	}

}
