/*
 * A NetappException subtype with three constructors: the class name as the default message, a
 * message the caller supplies, or a wrapped Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapshotBusyException extends NetappException {

	private static final long serialVersionUID = 8542270089338495073L;

	public NetappSnapshotBusyException() {
		super(NetappSnapshotBusyException.class.getName());
	}
	
	public NetappSnapshotBusyException(String msg) {
		super(msg);
	}

	public NetappSnapshotBusyException(Throwable ex) {
		super(ex);
	}

}
