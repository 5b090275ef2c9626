/*
 * Enumerates log message kinds for publishing, receiving and registration, including their
 * failures.
 */
package com.melrotra.dp.xsb.amqphandler.impl.messages;

public enum LogMessages {
	LOG_PUBLISH_MESSAGE,
	LOG_PUBLISH_MESSAGE_FAILURE, 
	LOG_RECEIVED_MESSAGE,
	LOG_RECEIVED_MESSAGE_FAILURE,
	LOG_REGISTER_FAILURE;
}
