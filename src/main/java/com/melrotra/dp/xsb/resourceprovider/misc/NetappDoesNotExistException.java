/*
 * Signals a missing Netapp record. Both constructors forward a reason, with or without a cause,
 * unchanged to XSBException.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class NetappDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2807548132527896217L;

	public NetappDoesNotExistException(String reason) {
		super(reason);
	}

	public NetappDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
