/*
 * NetappException for the no-transfer-in-progress case, built either bare with its fully qualified
 * class name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappNoTransferInProgressException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappNoTransferInProgressException() {
		super(NetappNoTransferInProgressException.class.getName());
	}

	public NetappNoTransferInProgressException(Throwable cause) {
		super(cause);
	}

}
