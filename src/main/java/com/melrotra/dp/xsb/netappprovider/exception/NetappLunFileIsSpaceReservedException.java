/*
 * NetappException for a LUN file that is space reserved, built either bare, passing its own class
 * name up, or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunFileIsSpaceReservedException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunFileIsSpaceReservedException() {
		super(NetappLunFileIsSpaceReservedException.class.getName());
	}

	public NetappLunFileIsSpaceReservedException(Throwable cause) {
		super(cause);
	}

}
