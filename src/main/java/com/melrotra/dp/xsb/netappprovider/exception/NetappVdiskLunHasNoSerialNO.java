/*
 * A NetappException subtype built with its fully qualified class name as the message, or around a
 * given Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVdiskLunHasNoSerialNO extends NetappException {

	private static final long serialVersionUID = 5371807369122137850L;

	public NetappVdiskLunHasNoSerialNO() {
		super(NetappVdiskLunHasNoSerialNO.class.getName());
	}

	public NetappVdiskLunHasNoSerialNO(Throwable ex) {
		super(ex);
	}

}
