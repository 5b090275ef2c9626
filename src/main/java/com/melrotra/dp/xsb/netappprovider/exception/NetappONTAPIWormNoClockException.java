/*
 * NetappException for the ONTAPI WormNoClock case; the bare constructor passes its fully qualified
 * class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappONTAPIWormNoClockException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappONTAPIWormNoClockException() {
		super(NetappONTAPIWormNoClockException.class.getName());
	}

	public NetappONTAPIWormNoClockException(Throwable cause) {
		super(cause);
	}

}
