/*
 * A NetappException subtype whose no-argument constructor uses its fully qualified class name as
 * the message, while the second constructor wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSourceIsNotLocalVolumeException extends NetappException {

	private static final long serialVersionUID = -7548051760049024360L;

	public NetappSourceIsNotLocalVolumeException() {
		super(NetappSourceIsNotLocalVolumeException.class.getName());
	}

	public NetappSourceIsNotLocalVolumeException(Throwable ex) {
		super(ex);
	}

}
