package com.melrotra.dp.xsb.amqphandler.impl;

import ch.qos.logback.classic.net.server.HardenedLoggingEventInputStream;
import ch.qos.logback.classic.spi.LoggingEventVO;

import com.melrotra.dp.xsb.amqphandler.impl.messages.LogMessages;
import com.melrotra.dp.xsb.queuemanager.QueueMessage;
import com.melrotra.dp.xsb.queuemanager.QueueMessageListener;

import java.io.ByteArrayInputStream;
import java.io.ObjectInput;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.context.MessageSource;

/**
 * Represents a Queue listener for messages of registered generic types.
 * <p>Reads the messages from the Queue and notifies to the clients who subscribed to 
 * receive that message.</p>
 *
 */
public class GenericMessageListener implements MessageListener{

	private static final Logger logger = LoggerFactory.getLogger(GenericMessageListener.class);
	private QueueMessageListener msgListener;
	private MessageSource logMessages;
	private static final Locale DEFAULT_USER_LOCALE = Locale.US;
	private static final String MSG_NAME= "MESSAGE_NAME";
	private static final String MSG_ID="MESSAGE_ID";
	private MessageConverter messageConverter;

	/**
	 * Constructs an object of this class with queue message listener and  MessageSource object.
	 * 
	 * @param msgListener Message Listener instance
	 * @param logMsg MessageSource Object
	 * @param msgConverter Message converter
	 */
	GenericMessageListener(QueueMessageListener msgListener,MessageSource logMsg, MessageConverter msgConverter) {
		this.msgListener =msgListener;
		this.logMessages=logMsg;
		this.messageConverter=msgConverter;
	}
	/**
	 * Implements the abstract method of the  {@link MessageListener} interface.
	 * <p>Notifies the client about the messages who subscribed to receive those messages.</p>
	 */
	public void onMessage(org.springframework.amqp.core.Message message) {

		byte[] iobj=message.getBody();
		logger.info(logMessages.getMessage(LogMessages.LOG_RECEIVED_MESSAGE.name(), new Object[] { new String(iobj)}, DEFAULT_USER_LOCALE));
		try {
			ByteArrayInputStream bInputStream= new ByteArrayInputStream(iobj);
			Object result = messageConverter.fromMessage(message);
			QueueMessage qMsg =new QueueMessage((String)message.getMessageProperties().getHeaders().get(MSG_NAME),(String)message.getMessageProperties().getHeaders().get(MSG_ID),result);
			msgListener.receiveQueueMessage(qMsg);
		} catch (Exception e) {
			logger.error(logMessages.getMessage(LogMessages.LOG_RECEIVED_MESSAGE_FAILURE.name(), null, DEFAULT_USER_LOCALE),e);
		}		
	}
}
