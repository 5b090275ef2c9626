/*
 * A NetappException subtype built with its fully qualified class name as the default message, or
 * around a Throwable passed to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSourceIsNotRwVolumeException extends NetappException {

	private static final long serialVersionUID = 5564213375123430942L;

	public NetappSourceIsNotRwVolumeException() {
		super(NetappSourceIsNotRwVolumeException.class.getName());
	}

	public NetappSourceIsNotRwVolumeException(Throwable ex) {
		super(ex);
	}

}
