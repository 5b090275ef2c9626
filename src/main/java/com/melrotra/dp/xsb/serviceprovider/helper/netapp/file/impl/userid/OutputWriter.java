package com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.impl.userid;

import java.util.Map;

/**
 * The Interface  class for queue writing
 */
public   interface OutputWriter {

	/**
	 * Open.
	 *
	 * @param params the params
	 */
	public abstract void open(Map<String, Object> params);

	/**
	 * Write.
	 *
	 * @param output the output
	 */
	public abstract void write(String output);

	/**
	 * Flush.
	 */
	public abstract void flush();

	/**
	 * Close.
	 */
	public abstract void close();
}
