/*
 * A NetappException subtype built with no arguments, which makes its fully qualified class name
 * the message, or around a Throwable cause given to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapdiffInternalErrorException extends NetappException {

	private static final long serialVersionUID = 3631033764561382145L;

	public NetappSnapdiffInternalErrorException() {
		super(NetappSnapdiffInternalErrorException.class.getName());
	}

	public NetappSnapdiffInternalErrorException(Throwable ex) {
		super(ex);
	}
}
