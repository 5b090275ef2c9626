/*
 * NetappException for protocol failures with four constructors: bare, which passes its own fully
 * qualified class name up, or with a cause, a reason, or a message plus cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappProtocolException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappProtocolException() {
		super(NetappProtocolException.class.getName());
	}

	public NetappProtocolException(Throwable cause) {
		super(cause);
	}

	public NetappProtocolException(String reason) {
		super(reason);
	}

	public NetappProtocolException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
