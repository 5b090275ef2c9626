/*
 * NetappException subtype; the no-argument constructor hands its fully qualified class name to the
 * parent, and the cause constructor just forwards the cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeLanguageInvalidException
		extends NetappException {

	private static final long serialVersionUID = 8055442629920058026L;

	public NetappVolumeLanguageInvalidException() {
		super(NetappVolumeLanguageInvalidException.class.getName());
	}

	public NetappVolumeLanguageInvalidException(Throwable cause) {
		super(cause);
	}

}
