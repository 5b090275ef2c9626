package com.melrotra.dp.xsb.commons.amqp;

/**
 * An enumeration of preset retry intervals.
 */
public enum PresetRetryInterval implements RetryInterval {

	/**
	 * The default interval of five minutes.
	 */
	DEFAULT(minutes(5));

	/**
	 * Fixed per constant when the enum is built; getMilliseconds returns it unchanged.
	 */
	private final long milliseconds;

	private PresetRetryInterval(long milliseconds) {
		this.milliseconds = milliseconds;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melrotra.dp.xsb.commons.amqp.RetryInterval#getMilliseconds()
	 */
	@Override
	public long getMilliseconds() {
		return milliseconds;
	}

	/**
	 * Convert the supplied minutes to milliseconds.
	 * 
	 * @param minutes
	 * @return Minutes as milliseconds
	 */
	public static long minutes(int minutes) {
		// DEFAULT's minutes(5) gives 5 * 60,000 = 300,000 ms.
		return minutes * seconds(60);
	}

	/**
	 * Convert the supplied seconds to milliseconds.
	 * 
	 * @param seconds
	 * @return Seconds as milliseconds
	 */
	public static long seconds(int seconds) {
		return seconds * 1000;
	}
}
