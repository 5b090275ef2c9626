package com.melrotra.dp.xsb.catalog.catalogmanager.impl.messages;

/**
 * Message identifiers of the catalog manager; their names are the message keys.
 */
public enum LogMessages
{
	INVALID_CATALOG_NAME,
	INVALID_INSTANCE_ID,
	SESSION_DOES_NOT_EXIST,
	SESSION_EXISTS,
	SESSION_CREATED,
	SESSION_DELETED,
	OPERATION_NOT_SUPPORTED
}
