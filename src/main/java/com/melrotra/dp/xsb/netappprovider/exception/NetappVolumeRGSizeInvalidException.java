/*
 * NetappException subtype whose no-argument constructor passes its fully qualified class name to
 * the parent, while the other constructor forwards only a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeRGSizeInvalidException extends NetappException {

	private static final long serialVersionUID = 4584606268324938965L;

	public NetappVolumeRGSizeInvalidException() {
		super(NetappVolumeRGSizeInvalidException.class.getName());
	}

	public NetappVolumeRGSizeInvalidException(Throwable cause) {
		super(cause);
	}

}
