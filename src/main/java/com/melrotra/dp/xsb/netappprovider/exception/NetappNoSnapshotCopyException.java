/*
 * NetappException for a missing snapshot copy, built either bare with its fully qualified class
 * name or around a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappNoSnapshotCopyException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappNoSnapshotCopyException() {
		super(NetappNoSnapshotCopyException.class.getName());
	}

	public NetappNoSnapshotCopyException(Throwable cause) {
		super(cause);
	}

}
