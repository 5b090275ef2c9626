/*
 * A NetappException subtype with two constructors: with no arguments, its fully qualified class
 * name becomes the message; given a Throwable, that cause is forwarded to NetappException.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSourceIsExistingDestVolumeException extends NetappException {

	private static final long serialVersionUID = -7146057022568955288L;

	public NetappSourceIsExistingDestVolumeException() {
		super(NetappSourceIsExistingDestVolumeException.class.getName());
	}

	public NetappSourceIsExistingDestVolumeException(Throwable ex) {
		super(ex);
	}

}
