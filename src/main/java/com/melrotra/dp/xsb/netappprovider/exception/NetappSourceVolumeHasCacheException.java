/*
 * A NetappException subtype whose default message is its own fully qualified class name; the
 * second constructor forwards a Throwable cause to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSourceVolumeHasCacheException extends NetappException {

	private static final long serialVersionUID = 8439996941334699257L;

	public NetappSourceVolumeHasCacheException() {
		super(NetappSourceVolumeHasCacheException.class.getName());
	}

	public NetappSourceVolumeHasCacheException(Throwable ex) {
		super(ex);
	}

}
