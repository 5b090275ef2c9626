/*
 * Separate NetappException subtype; the default constructor passes the fully qualified class name
 * upward, and the other constructor only wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeNotCloneException extends NetappException {
	private static final long serialVersionUID = -8337665819821959644L;

	public NetappVolumeNotCloneException() {
		super(NetappVolumeNotCloneException.class.getName());
	}

	public NetappVolumeNotCloneException(Throwable cause) {
		super(cause);
	}

}
