/*
 * A NetappException subtype whose no-argument constructor takes its fully qualified class name as
 * the message, and whose other constructor passes a cause to NetappException.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapshotEarlierThanBaseException extends NetappException {

	private static final long serialVersionUID = -404821167552755384L;

	public NetappSnapshotEarlierThanBaseException() {
		super(NetappSnapshotEarlierThanBaseException.class.getName());
	}

	public NetappSnapshotEarlierThanBaseException(Throwable ex) {
		super(ex);
	}
}
