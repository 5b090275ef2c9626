/*
 * Names the log message kinds used for general errors and schema problems.
 */
package com.melrotra.dp.xsb.api.endeavour.license.messages;

public enum LogMessages {
	XSBException, 
	SCHEMA_ERROR, 
	SCHEMA_JSON_ERROR,
	SCHEMA_FILE_NOT_EXIST
}
