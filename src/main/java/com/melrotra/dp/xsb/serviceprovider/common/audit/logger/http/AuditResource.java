package com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http;

/**
 * A resource named in an audit log message.
 */
public interface AuditResource {

	/**
	 * @return the text that stands for the resource in the audit message
	 */
	String getDisplayName();

}
