/*
 * A NetappException subtype whose default message is its fully qualified class name; the other
 * constructor wraps a Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappSourceIsDifferent extends NetappException {
	
	private static final long serialVersionUID = 8282932577455868381L;
	
	public NetappSourceIsDifferent() {
		super(NetappSourceIsDifferent.class.getName());
	}

	public NetappSourceIsDifferent(Throwable ex) {
		super(ex);
	}

}
