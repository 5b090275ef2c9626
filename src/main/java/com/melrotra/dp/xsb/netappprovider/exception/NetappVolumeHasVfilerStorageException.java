/*
 * A NetappException subtype: with no arguments, its fully qualified class name becomes the
 * message; given a Throwable, it passes that cause up to NetappException.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeHasVfilerStorageException extends NetappException {
	
	private static final long serialVersionUID = 1504812369459303239L;

	public NetappVolumeHasVfilerStorageException() {
		super(NetappVolumeHasVfilerStorageException.class.getName());
	}

	public NetappVolumeHasVfilerStorageException(Throwable ex) {
		super(ex);
	}

}
