/*
 * A NetappException subtype: with no arguments, its fully qualified class name is the message;
 * with a Throwable, that cause is passed to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappTransferInProgressException extends NetappException {

	private static final long serialVersionUID = -2522325033077302440L;

	public NetappTransferInProgressException() {
		super(NetappTransferInProgressException.class.getName());
	}

	public NetappTransferInProgressException(Throwable ex) {
		super(ex);
	}

}
