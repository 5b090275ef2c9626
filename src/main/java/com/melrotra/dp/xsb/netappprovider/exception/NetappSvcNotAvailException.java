/*
 * A NetappException subtype built either with its fully qualified class name as the message or
 * around a Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSvcNotAvailException extends NetappException {

	
	private static final long serialVersionUID = 2074998783732983069L;

	public NetappSvcNotAvailException() {
		super(NetappSvcNotAvailException.class.getName());
	}

	public NetappSvcNotAvailException(Throwable ex) {
		super(ex);
	}
}
