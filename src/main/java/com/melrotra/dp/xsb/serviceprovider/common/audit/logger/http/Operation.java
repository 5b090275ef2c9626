package com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http;

/**
 * Audited operations. The key is the message key of the operation stored with the audit log entry.
 */
public enum Operation {
	RETRIEVE, CREATE, UPDATE, DELETE, ACTION, UNKNOWN;

	public String getKey() {
		return "AUDIT_OPERATION_" + name();
	}
}
