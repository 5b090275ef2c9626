/*
 * A NetappException subtype built either with no arguments, which makes its class name the
 * message, or around an underlying Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappScheduleDoesntExistException extends NetappException {

	private static final long serialVersionUID = -7883434733362721076L;

	public NetappScheduleDoesntExistException() {
		super(NetappScheduleDoesntExistException.class.getName());
	}

	public NetappScheduleDoesntExistException(Throwable ex) {
		super(ex);
	}

}
