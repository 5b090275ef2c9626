/*
 * NetappException for the ONTAPI VolPaired case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIVolPairedException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIVolPairedException() {
		super(NetappONTAPIVolPairedException.class.getName());
	}

	public NetappONTAPIVolPairedException(Throwable cause) {
		super(cause);
	}

}
