package com.melrotra.dp.xsb.api.commons.audit.context;

/**
 * Maps a given HTTP method to a user-friendly operation string
 */
public interface AuditOperations {

	/**
	 * method may be null. The properties implementation maps null to "unknown".
	 */
	String getByHttpMethod(final String method);
}
