/*
 * A NetappException subtype that uses its fully qualified class name as the message, or else wraps
 * a Throwable cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVdiskPartnerHasLun extends NetappException {

	private static final long serialVersionUID = -5037152510545489664L;

	public NetappVdiskPartnerHasLun() {
		super(NetappVdiskPartnerHasLun.class.getName());
	}

	public NetappVdiskPartnerHasLun(Throwable ex) {
		super(ex);
	}

}
