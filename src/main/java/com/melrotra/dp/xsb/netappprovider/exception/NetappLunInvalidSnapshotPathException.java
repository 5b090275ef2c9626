/*
 * NetappException for an invalid LUN snapshot path; the bare constructor passes its fully
 * qualified class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunInvalidSnapshotPathException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappLunInvalidSnapshotPathException() {
		super(NetappLunInvalidSnapshotPathException.class.getName());
	}

	public NetappLunInvalidSnapshotPathException(Throwable cause) {
		super(cause);
	}

}
