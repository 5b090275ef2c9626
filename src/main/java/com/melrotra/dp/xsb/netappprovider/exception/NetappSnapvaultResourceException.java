/*
 * A NetappException subtype: its default message is its fully qualified class name, and its other
 * constructor hands a Throwable cause to the parent.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSnapvaultResourceException extends NetappException {

	private static final long serialVersionUID = 587685444120175681L;

	public NetappSnapvaultResourceException() {
		super(NetappSnapvaultResourceException.class.getName());
	}

	public NetappSnapvaultResourceException(Throwable ex) {
		super(ex);
	}

}
