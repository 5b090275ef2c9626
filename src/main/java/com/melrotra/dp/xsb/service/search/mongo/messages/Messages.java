/*
 * Declares an enum whose one constant serves as a message key.
 */
package com.melrotra.dp.xsb.service.search.mongo.messages;

public enum Messages {
	SVC_SEARCH_MONGO_RESULT_NOT_AVAILABLE,
}
