package com.melrotra.dp.xsb.amqphandler.impl;

import com.melrotra.dp.xsb.commons.amqp.PresetRetryInterval;

import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;

/**
 * Class to listen to message when they are pushed to queue.
 * Sets the default recovery interval of the listener container.
 *
 */
public class AmqpQueueListener extends SimpleMessageListenerContainer{

	public AmqpQueueListener() {
		setRecoveryInterval(PresetRetryInterval.DEFAULT.getMilliseconds());
	}
}
