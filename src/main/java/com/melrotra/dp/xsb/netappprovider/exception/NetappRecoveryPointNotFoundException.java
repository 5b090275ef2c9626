/*
 * NetappException for a recovery point that is not found; its only constructor passes its fully
 * qualified class name up.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappRecoveryPointNotFoundException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappRecoveryPointNotFoundException() {
		super(NetappRecoveryPointNotFoundException.class.getName());
	}
}
