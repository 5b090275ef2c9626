/*
 * A NetappException subtype built either with its fully qualified class name as the message or
 * around a Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapshotNoSpaceException extends NetappException {

	private static final long serialVersionUID = -4461361931549362507L;

	public NetappSnapshotNoSpaceException() {
		super (NetappSnapshotNoSpaceException.class.getName());
	}

	public NetappSnapshotNoSpaceException(Throwable ex) {
		super(ex);
	}

}
