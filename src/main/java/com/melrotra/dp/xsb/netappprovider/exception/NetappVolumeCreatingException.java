/*
 * A NetappException subtype that can be built three ways: with its fully qualified class name as
 * the message, around a Throwable cause, or with a reason string as the message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeCreatingException extends NetappException {

	private static final long serialVersionUID = 7545321900083860244L;

	public NetappVolumeCreatingException() {
		super(NetappVolumeCreatingException.class.getName());
	}

	public NetappVolumeCreatingException(Throwable ex) {
		super(ex);
	}

	public NetappVolumeCreatingException(String reason) {
		super(reason);
	} 	

}
