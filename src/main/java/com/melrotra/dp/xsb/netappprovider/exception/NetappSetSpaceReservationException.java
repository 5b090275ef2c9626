/*
 * A NetappException subtype whose default message is its own fully qualified class name; the
 * second constructor passes an underlying Throwable to the parent instead.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSetSpaceReservationException extends NetappException {

	private static final long serialVersionUID = 5116675986320622614L;

	public NetappSetSpaceReservationException() {
		super(NetappSetSpaceReservationException.class.getName());
	}

	public NetappSetSpaceReservationException(Throwable ex) {
		super(ex);
	}

}
