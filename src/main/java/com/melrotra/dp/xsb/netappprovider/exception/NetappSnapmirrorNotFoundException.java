/*
 * A NetappException subtype built either with its own fully qualified class name as the message or
 * around a Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapmirrorNotFoundException extends NetappException {

	private static final long serialVersionUID = 4101835597848675779L;

	public NetappSnapmirrorNotFoundException() {
		super(NetappSnapmirrorNotFoundException.class.getName());
	}

	public NetappSnapmirrorNotFoundException(Throwable ex) {
		super(ex);
	}

}
