package com.melrotra.dp.xsb.commons.amqp;

/**
 * Abstraction over a retry interval.
 */
public interface RetryInterval {

	/**
	 * @return Retry interval in milliseconds
	 */
	long getMilliseconds();
}
