/*
 * A NetappException subtype whose default message is its own fully qualified class name; the other
 * constructor wraps a given Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapshotTooManyException extends NetappException {

	private static final long serialVersionUID = -7229883935520863888L;

	public NetappSnapshotTooManyException() {

		super(NetappSnapshotTooManyException.class.getName());
	}

	public NetappSnapshotTooManyException(Throwable ex) {
		super(ex);
	}
}
