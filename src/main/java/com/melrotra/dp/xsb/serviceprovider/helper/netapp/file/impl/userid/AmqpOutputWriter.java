/*
 * Sends Java-serialized objects as octet-stream messages through the exchange and routing pattern
 * given to open, which must be called first because write uses the inherited template and params.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid;

import java.io.Serializable;
import java.util.logging.Logger;

import org.apache.commons.lang.SerializationUtils;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.support.converter.SimpleMessageConverter;

/**
 * The Class AmqpOutputWriter .
 */
public class AmqpOutputWriter extends AmqpBase {

	public static final String CONNECTION_PARAMS = "connectParam";
	private static final Logger logger = Logger.getLogger(AmqpOutputWriter.class.getName());
	SimpleMessageConverter msgConverter = new SimpleMessageConverter();
	MessageProperties msgProps = new MessageProperties();

	public AmqpOutputWriter() {
		msgProps.setContentType("application/octet-stream");

	}

	/**              
	 * Serializes the output object and sends it to the queue.
	 *
	 * @param o the output object
	 */
	public  void write(Object o) {
		try {
			// The object must be Serializable, or this cast throws; that failure, like any send
			// failure, is printed and dropped, so write never reports an error.
			byte[] byteObject = SerializationUtils.serialize((Serializable)o);
			logger.info(" Senting message to  '" + params.getExchange() + ";;" +  params.getPattern() );
			template.send(params.getExchange(), params.getPattern(),  msgConverter.toMessage(byteObject,msgProps));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public  void flush() {

	}


}
