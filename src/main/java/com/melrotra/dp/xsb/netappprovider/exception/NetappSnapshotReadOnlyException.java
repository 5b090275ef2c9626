/*
 * A NetappException subtype: with no arguments, its fully qualified class name is the message;
 * with a Throwable, that cause goes to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapshotReadOnlyException extends NetappException {

	private static final long serialVersionUID = -1602741906852767775L;

	public NetappSnapshotReadOnlyException() {
		super(NetappSnapshotReadOnlyException.class.getName());
	}

	public NetappSnapshotReadOnlyException(Throwable ex) {
		super(ex);
	}

}
