/*
 * A NetappException subtype: the String constructor uses its argument as the message and stores it
 * as the only parameter, while the other constructor wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapshotDoesNotExistException extends NetappException {

	private static final long serialVersionUID = 1547775082712501106L;

	public NetappSnapshotDoesNotExistException(String param) {
		super(param);
		// A one-element array holds the same string, so setParams receives exactly one entry,
		// equal to the message.
		String[] params = new String[1];
		params[0] = param;
		super.setParams(params);
	}

	public NetappSnapshotDoesNotExistException(Throwable ex) {
		super(ex);
	}
}
