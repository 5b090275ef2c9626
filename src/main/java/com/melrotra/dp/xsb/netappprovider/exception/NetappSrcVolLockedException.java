/*
 * A NetappException subtype that uses its fully qualified class name as the message, or wraps a
 * Throwable cause instead.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSrcVolLockedException extends NetappException {

	private static final long serialVersionUID = -2501695584058178121L;

	public NetappSrcVolLockedException() {
		super(NetappSrcVolLockedException.class.getName());
	}

	public NetappSrcVolLockedException(Throwable ex) {
		super(ex);
	}

}
