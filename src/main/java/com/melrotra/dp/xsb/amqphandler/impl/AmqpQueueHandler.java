package com.melrotra.dp.xsb.amqphandler.impl;

import com.melrotra.dp.xsb.amqphandler.impl.messages.LogMessages;
import com.melrotra.dp.xsb.queuemanager.QueueManager;
import com.melrotra.dp.xsb.queuemanager.QueueMessage;
import com.melrotra.dp.xsb.queuemanager.QueueMessageListener;
import com.melrotra.dp.xsb.queuemanager.XSBPublishToQueueException;
import com.melrotra.dp.xsb.queuemanager.XSBRegisterForMessageException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.AmqpTemplate;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;

/**
 * Represents a class to send and receive messages to RabbitMQ.
 * This class is responsible for 
 * <ul>
 * <li> Setting all properties related to listener like message converter, listener properties, etc.
 * </li>
 * <li>Generating instance of {@link AmqpQueueListener} and create JSON message
 * for pushing them to queue.
 * </li>  
 * </ul>
 *  
 *
 */
public class AmqpQueueHandler implements QueueManager,ApplicationContextAware{

	private static final Logger logger = LoggerFactory.getLogger(AmqpQueueHandler.class);
	private List<QueueMessageListener> msgListerners = new ArrayList<QueueMessageListener>();
	private static final String QUEUE_BINDING_FORMAT="{0}.{1}.{2}";
	private static final String QUEUE_LISTENER_BEAN="queuelistener";
	private static final String QUEUE_NOTIFICATION_BEAN="notificationqlistener";
	private static final String LOG_QUEUE_LISTENER_BEAN="logqueuelistener";
	private static final String GENERIC_LISTENER_BEAN="genericqlistener";
	private static final Locale DEFAULT_USER_LOCALE = Locale.US;
	private static final String MSG_NAME= "MESSAGE_NAME";
	private static final String MSG_ID="MESSAGE_ID";

	private Jackson2JsonMessageConverter messageConverter;
	private AmqpTemplate amqpTemplate;
	private ApplicationContext myCtx;
	private MessageSource logMessages;
	private String exchangeName;

	private Map<String, List<AmqpQueueListener>> qListenerList = new HashMap<String,List<AmqpQueueListener>>();

	/**
	 * Sets the AMQP Rabbit Template
	 * @param amqpTemplate Template to be set
	 */
	public void setAmqpTemplate(AmqpTemplate amqpTemplate) {

		this.amqpTemplate = amqpTemplate;
		messageConverter=new Jackson2JsonMessageConverter();
		MessageQClassMapper mapper=new MessageQClassMapper();
		mapper.setTrustedPackages("*");
		messageConverter.setClassMapper(mapper);
	}


	/**
	 * Register the message object with the queue 
	 * if and only if the listener for this type of message is available
	 * @see {@link AmqpQueueListener}
	 * @param msgListener  Message listener Object
	 * @return TRUE if the callback is successfully registered FALSE otherwise
	 */
	public boolean registerForQueueMessage(QueueMessageListener msgListener) { 

		/* Pick the listener bean by the message type */

		if(QueueMessage.QueueMessageType.QUEUE_MSG_LOG.name().equals(msgListener.getMessageType())) {
			AmqpQueueListener qListener=(AmqpQueueListener)myCtx.getBean(LOG_QUEUE_LISTENER_BEAN);
			qListener.setMessageListener(new LogMessageListener(msgListener,logMessages,messageConverter));
			qListener.start();

		} else if(QueueMessage.QueueMessageType.QUEUE_MSG_NOTIFICATION.name().equals(msgListener.getMessageType())) {
			AmqpQueueListener qListener=(AmqpQueueListener)myCtx.getBean(QUEUE_NOTIFICATION_BEAN);
			qListener.setMessageListener(new NotificationMessageListener(msgListener,logMessages,messageConverter));

			qListener.start();
		} else if(QueueMessage.QueueMessageType.QUEUE_MSG_STATUS.name().equals(msgListener.getMessageType())) {
			AmqpQueueListener qListener=(AmqpQueueListener)myCtx.getBean(QUEUE_LISTENER_BEAN);
			qListener.setMessageListener(new StatusMessageListener(msgListener,logMessages,messageConverter));	
			qListener.start();

		} else {
			logger.info("Listener for "+msgListener.getMessageType()+" is available: "+qListenerList.containsKey(msgListener.getMessageType()));
			if(qListenerList.containsKey(msgListener.getMessageType())){
				logger.info("There are "+qListenerList.get(msgListener.getMessageType()).size()+ " listener(s) for "+msgListener.getMessageType());
			}
			if(!qListenerList.containsKey(msgListener.getMessageType()) ||
					qListenerList.get(msgListener.getMessageType()).size()!=0 ) {
				String msg = logMessages.getMessage(
						LogMessages.LOG_REGISTER_FAILURE.name(), new String[] { msgListener.getMessageType() }, DEFAULT_USER_LOCALE);
				logger.error(msg);
				throw new XSBRegisterForMessageException(msg);
			}
			AmqpQueueListener qListener=(AmqpQueueListener)myCtx.getBean(GENERIC_LISTENER_BEAN);
			qListener.setQueueNames(msgListener.getMessageType());
			qListener.setMessageListener(new GenericMessageListener(msgListener,logMessages,messageConverter));
			qListener.start();
			qListenerList.get(msgListener.getMessageType()).add(qListener);
		}

		return msgListerners.add(msgListener);
	}

	/**
	 * Method generates the routing key for the message to be added to queue 
	 * @param queueMessage  Message object to be sent to queue
	 * @return The routing key
	 */
	public String generateBindingKeyFromMessage(QueueMessage queueMessage){
		return MessageFormat.format(QUEUE_BINDING_FORMAT, queueMessage.getMsgType(),queueMessage.getName(),queueMessage.getIdentifier());
	}

	/**
	 * Setting the properties of the message and creating the AMQP message for the queue 
	 * @param queueMessage  Message object to be sent to queue
	 * @return The AMQP message object created
	 */
	public Message getAmqpMessageObjectForQueue(QueueMessage queueMessage) {

		logger.info(logMessages.getMessage(LogMessages.LOG_PUBLISH_MESSAGE.name(), new Object[] { queueMessage.getName(), queueMessage.getIdentifier() }, DEFAULT_USER_LOCALE));
		MessageProperties msgProp= new MessageProperties();
		msgProp.setContentType(MessageProperties.CONTENT_TYPE_JSON);
		msgProp.setHeader(MSG_NAME, queueMessage.getName());
		msgProp.setHeader(MSG_ID, queueMessage.getIdentifier());
		return messageConverter.toMessage(queueMessage.getContent(), msgProp);
	}

	/**
	 * Method to send the Message object to queue and subscribers
	 * @param queueMessage Message object to be sent
	 * @return TRUE if the request to sent to queue is successful
	 */
	public boolean publishMessageToQueue(QueueMessage queueMessage) {
		try {
			amqpTemplate.send(generateBindingKeyFromMessage(queueMessage), getAmqpMessageObjectForQueue(queueMessage));
		} catch (Exception e) {
			logger.error(logMessages.getMessage(LogMessages.LOG_PUBLISH_MESSAGE_FAILURE.name(), null, DEFAULT_USER_LOCALE),e);
			throw new XSBPublishToQueueException();
		}
		return true;
	}

	public void setApplicationContext(ApplicationContext context) {
		this.myCtx=context;
	}

	public void setLogMessages(MessageSource logMessages) {
		this.logMessages = logMessages;
	}

	public boolean registerMessageType(String type) {
		if(!qListenerList.containsKey(type)){
			addRemoveQ(type,true);
			qListenerList.put(type,new ArrayList<AmqpQueueListener>());
		}
		return true;
	}

	public boolean unRegisterMessageType(String type) {
		if(!qListenerList.containsKey(type)) return false;
		List<AmqpQueueListener> listenerList = qListenerList.get(type);
		for(AmqpQueueListener listener:listenerList){
			stopListener(listener);
		}
		addRemoveQ(type,false);
		qListenerList.remove(type);
		return true;
	}

	private void stopListener(AmqpQueueListener listener){
		try{
			listener.stop();
			listener.destroy();
		}catch(Exception e){
		}
	}

	private void addRemoveQ(String qname, boolean add) {
		if(add){
			//add queue
			logger.info(" Creating  queue "+qname);
			RabbitAdmin amqpAdmin = new RabbitAdmin(((RabbitTemplate) amqpTemplate).getConnectionFactory()); 
			Queue queue = new Queue(qname); 
			//create binding
			Binding binding = new Binding(qname, Binding.DestinationType.QUEUE, getExchangeName(), qname, null); 
			amqpAdmin.declareQueue(queue); 
			amqpAdmin.declareBinding(binding);
			logger.info(" Created  queue "+qname);
		}else{
			//delete queue
			logger.info(" Deleting  queue "+qname);
			RabbitAdmin amqpAdmin = new RabbitAdmin(((RabbitTemplate) amqpTemplate).getConnectionFactory()); 
			Binding binding = new Binding(qname, Binding.DestinationType.QUEUE, getExchangeName(), qname, null); 
			amqpAdmin.deleteQueue(qname);
			amqpAdmin.removeBinding(binding);
			logger.info(" Created  queue "+qname);
			logger.info(" Deleted  queue "+qname);
		}
	}

	/**
	 * Gets exchange name for queue creation  
	 * @return exchange Name
	 */
	public String getExchangeName() {
		return exchangeName;
	}


	/**
	 * Sets exchange name for queue creation  

	 */
	public void setExchangeName(String exchangeName) {
		this.exchangeName = exchangeName;
	}

}
