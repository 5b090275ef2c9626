/*
 * NetappException for the not-clustered case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappNotClusteredException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappNotClusteredException() {
		super(NetappNotClusteredException.class.getName());
	}

	public NetappNotClusteredException(Throwable cause) {
		super(cause);
	}

}
