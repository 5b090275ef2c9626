package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.domain;

/**
 * Message IDs for log messages.
 */
public enum LogMessages {

	/**
	 * Message ID for audit logs of recovery catalog actions on supported objects.
	 */
	AUDIT_LOG_RECOVERY_CATALOG_ACTION_ON_SUPPORTED_OBJECT
}
