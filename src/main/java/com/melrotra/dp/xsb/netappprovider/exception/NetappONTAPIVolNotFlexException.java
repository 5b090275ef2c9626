/*
 * NetappException for the ONTAPI VolNotFlex case, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIVolNotFlexException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIVolNotFlexException() {
		super(NetappONTAPIVolNotFlexException.class.getName());
	}

	public NetappONTAPIVolNotFlexException(Throwable cause) {
		super(cause);
	}

}
