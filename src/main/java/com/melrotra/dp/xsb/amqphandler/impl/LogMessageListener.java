package com.melrotra.dp.xsb.amqphandler.impl;

import ch.qos.logback.classic.net.server.HardenedLoggingEventInputStream;
import ch.qos.logback.classic.spi.LoggingEventVO;

import com.melrotra.dp.xsb.queuemanager.QueueMessage;
import com.melrotra.dp.xsb.queuemanager.QueueMessageListener;

import java.io.ByteArrayInputStream;
import java.io.ObjectInput;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.context.MessageSource;

/**
 * Represents a message listener class for the message with Log signature.
 * <p>Reads the messages from the Queue and notifies to the clients who subscribed for 
 * the logging messages.</p>
 * 
 */
public class LogMessageListener implements MessageListener{

	private QueueMessageListener msgListener;

	/**
	 * Constructs an object of this class with queue message listener and  MessageSource object.
	 * 
	 * @param msgListener Message Listener instance
	 * @param logMsg MessageSource Object
	 */
	LogMessageListener(QueueMessageListener msgListener,MessageSource logMsg, Jackson2JsonMessageConverter messageConverter) {
		this.msgListener =msgListener;

	}
	/**
	 * Implements the abstract method of the  {@link MessageListener} interface.
	 * <p>Notifies the client about the messages who subscribed to receive those messages.</p>
	 */
	public void onMessage(org.springframework.amqp.core.Message message) {
		byte[] iobj=message.getBody();
		try {
			ByteArrayInputStream bInputStream= new ByteArrayInputStream(iobj);
			ObjectInput input= new HardenedLoggingEventInputStream(bInputStream);
			LoggingEventVO result = (LoggingEventVO)input.readObject();
			QueueMessage qMsg =new QueueMessage("","",result);
			msgListener.receiveQueueMessage(qMsg);
		} catch (Exception e) {
		}
	}
}
