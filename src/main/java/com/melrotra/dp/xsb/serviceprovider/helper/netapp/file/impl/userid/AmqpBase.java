/*
 * Sets up a RabbitMQ connection for one queue and keeps the connection factory, admin, template
 * and parameters for the subclasses that send or receive. setMyCtx must be called before open,
 * because open looks up the connection factory bean in that context. deleteQueue and close use the
 * params and objects that open stored, so they belong after it. Subclasses read template and
 * params directly.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid;

import java.util.logging.Logger;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.core.TopicExchange;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;

/**
 * The Class AmqpBase, base class for queue reader and queue writer
 */
public class AmqpBase  {

	private ApplicationContext myCtx = null;
	private static final Logger logger = Logger.getLogger(AmqpBase.class.getName());
	/** The factory. */
	ConnectionFactory factory = null ;
	
	/** The amqp admin. */
	RabbitAdmin amqpAdmin = null;

	/** The template. */
	RabbitTemplate template = null;

	/** The queue open. */
	private boolean queueOpen = false;

	/** The params. */
	ConnectionParameter params = null;

	/**
	 * Open.
	 *
	 * @param params the params
	 */
	public void open(ConnectionParameter params){
		this.params =params;
		// The factory comes from the Spring context under this bean name, so with no context set
		// open fails with a NullPointerException before anything is declared.
		factory = (ConnectionFactory)  myCtx.getBean("connectionFactoryConsumer");
		template = new RabbitTemplate(factory);
		amqpAdmin = new RabbitAdmin(template.getConnectionFactory());
		logger.info("Finished setting  properties . Connecting to " + factory.getHost());
		Queue queue  = new Queue(params.getQueue());
		TopicExchange directExchange = new TopicExchange(params.getExchange());
		// The binding uses the queue name as its routing key, so only messages published to this
		// exchange with a pattern equal to the queue name reach the queue; FileOwnerProcessor sets
		// its reply pattern to the queue name for this reason.
		Binding binding = new Binding(params.getQueue(), Binding.DestinationType.QUEUE, params.getExchange(), params.getQueue(), null);
		amqpAdmin.declareQueue(queue);
		queueOpen = true;
		amqpAdmin.declareExchange(directExchange);
		amqpAdmin.declareBinding(binding);
		template.afterPropertiesSet();
		logger.info("Open Done ....");
	}

	/**
	 * Delete queue.
	 */
	public void deleteQueue(){
		// Exceptions are printed and swallowed here and in close, so callers cannot tell whether
		// the queue was removed or the connection destroyed.
		try{
			logger.info(" Deleting Queue " + params.getQueue() );
			amqpAdmin.deleteQueue(params.getQueue());
		
			queueOpen = false;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Close.
	 */
	public void close(){
		try{
			logger.info("Closing connection  " + params.getQueue() );
			((DisposableBean) factory).destroy();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public ApplicationContext getMyCtx() {
		return myCtx;
	}

	public void setMyCtx(ApplicationContext myCtx) {
		this.myCtx = myCtx;
	}


}
