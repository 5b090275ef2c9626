/*
 * A NetappException subtype whose default message is its fully qualified class name; the second
 * constructor forwards a Throwable cause to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapmirrorOffException extends NetappException {

	private static final long serialVersionUID = -5355146486290371437L;

	public NetappSnapmirrorOffException() {
		super(NetappSnapmirrorOffException.class.getName());
	}

	public NetappSnapmirrorOffException(Throwable ex) {
		super(ex);
	}

}
