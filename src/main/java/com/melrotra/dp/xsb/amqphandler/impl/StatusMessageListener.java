package com.melrotra.dp.xsb.amqphandler.impl;

import com.melrotra.dp.xsb.amqphandler.impl.messages.LogMessages;
import com.melrotra.dp.xsb.commons.Queueable;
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
 * Represents a Queue listener for the message with status signature.
 * <p>Reads the messages from the Queue and notifies to the clients who subscribed to 
 * receive that message.</p>
 *
 */
public class StatusMessageListener implements MessageListener{

	private static final Logger logger = LoggerFactory.getLogger(StatusMessageListener.class);
	private QueueMessageListener msgListener;
	private MessageSource logMessages;
	private static final Locale DEFAULT_USER_LOCALE = Locale.US;
	private static final String MSG_NAME= "MESSAGE_NAME";
	private static final String MSG_ID="MESSAGE_ID";
	private Jackson2JsonMessageConverter messageConverter;
	/**
	 * Constructs an object of this class with queue message listener and  MessageSource object.
	 * 
	 * @param msgListener Message Listener instance
	 * @param logMsg MessageSource Object
	 * @param messageConverter2 JSON message converter
	 */
	StatusMessageListener(QueueMessageListener msgListener,MessageSource logMsg, Jackson2JsonMessageConverter messageConverter2) {
		this.msgListener =msgListener;
		this.logMessages=logMsg;
		this.messageConverter=messageConverter2;
	}
	/**
	 * Implements the abstract method of the  {@link MessageListener} interface.
	 * <p>Notifies the client about the messages who subscribed to receive those messages.</p>
	 */
	public void onMessage(org.springframework.amqp.core.Message message) {
		byte[] iobj=message.getBody();
		logger.info(logMessages.getMessage(LogMessages.LOG_RECEIVED_MESSAGE.name(), new Object[] {new String(iobj)}, DEFAULT_USER_LOCALE));
		try {
			QueueMessage qMsg =new QueueMessage((String)message.getMessageProperties().getHeaders().get(MSG_NAME),(String)message.getMessageProperties().getHeaders().get(MSG_ID),(Queueable)this.messageConverter.fromMessage(message));
			msgListener.receiveQueueMessage(qMsg);
		} catch (Exception e) {
			logger.error(logMessages.getMessage(LogMessages.LOG_RECEIVED_MESSAGE_FAILURE.name(), null, DEFAULT_USER_LOCALE),e);

		}		
	}
}
