/*
 * Adapts Spring AMQP deliveries into QueueMessage objects for a QueueMessageListener. onMessage
 * logs the raw body, reads the name and id headers, converts the body with the shared Jackson
 * converter, and forwards the result. Failures in building or delivering the message are logged
 * and not rethrown.
 */
package com.melrotra.dp.xsb.amqphandler.impl;

import com.melrotra.dp.xsb.amqphandler.impl.messages.LogMessages;
import com.melrotra.dp.xsb.queuemanager.QueueMessage;
import com.melrotra.dp.xsb.queuemanager.QueueMessageListener;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.context.MessageSource;

/**
 * <p>
 * This class retrieves the message name and id from the message headers and
 * passes the converted body on without requiring a specific type.
 * </p>
 */
public class NotificationMessageListener implements MessageListener {
	private final static Logger logger = LoggerFactory
			.getLogger(NotificationMessageListener.class);
	private QueueMessageListener msgListener;
	private MessageSource logMessages;
	private static final Locale DEFAULT_USER_LOCALE = Locale.US;
	private static final String MSG_NAME = "MESSAGE_NAME";
	private static final String MSG_ID = "MESSAGE_ID";
	private Jackson2JsonMessageConverter messageConverter;

	NotificationMessageListener(QueueMessageListener msgListener,
			MessageSource logMsg, Jackson2JsonMessageConverter msgConverter) {
		this.msgListener = msgListener;
		this.logMessages = logMsg;
		this.messageConverter = msgConverter;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.amqp.core.MessageListener#onMessage(org.springframework
	 * .amqp.core.Message)
	 */
	@Override
	public void onMessage(Message message) {
		byte[] byMessage = message.getBody();
		// The body is decoded with the platform default charset, only to produce the log text.
		logger.info(logMessages.getMessage(LogMessages.LOG_RECEIVED_MESSAGE
				.name(), new Object[] { new String(byMessage) },
				DEFAULT_USER_LOCALE));
		try {
			// A missing header yields null. A non-String header value throws ClassCastException,
			// which the catch below handles like any other failure.
			QueueMessage qMsg = new QueueMessage((String) message
					.getMessageProperties().getHeaders().get(MSG_NAME),
					(String) message.getMessageProperties().getHeaders()
							.get(MSG_ID), messageConverter.fromMessage(message));
			msgListener.receiveQueueMessage(qMsg);
		} catch (Exception e) {
			// The exception ends here, so the caller of onMessage returns normally even when
			// conversion or delivery failed.
			logger.error(
					logMessages.getMessage(
							LogMessages.LOG_RECEIVED_MESSAGE_FAILURE.name(),
							null, DEFAULT_USER_LOCALE), e);
		}
	}

}
