/*
 * A NetappException subtype offering three ways to build it: the fully qualified class name as the
 * message, a wrapped cause, or a message the caller chooses.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapshotChangedException extends NetappException {

	private static final long serialVersionUID = 6634345112896341008L;

	public NetappSnapshotChangedException() {
		super(NetappSnapshotChangedException.class.getName());
	}

	public NetappSnapshotChangedException(Throwable ex) {
		super(ex);
	}
	
	public NetappSnapshotChangedException(String msg) {
		super(msg);
	}


}
