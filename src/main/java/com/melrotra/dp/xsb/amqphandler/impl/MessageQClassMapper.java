package com.melrotra.dp.xsb.amqphandler.impl;

import org.springframework.amqp.support.converter.DefaultClassMapper;

/**
 * <p>
 * This class is marker to override if any custom mapping is required. As of now
 * it has no change from the super class.
 * </p>
 */
public class MessageQClassMapper extends DefaultClassMapper {

}
