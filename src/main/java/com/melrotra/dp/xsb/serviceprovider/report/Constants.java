/*
 * Shared string constants for report services: a catalog base URL, a three-value export-data
 * format pattern, and a session-id key.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

public class Constants {
	public static final String CATALOG_URL = "http://localhost:8082/api/endeavour/catalog";
	public static final String CATALOG_EXPORT_DATA_PATTERN = "%s/%s/%s?action=exportdata";

	public static final String USER_SESSION_ID = "userSessionId";

	private Constants(){}
}
