/*
 * Signals that no EMC VNX record exists for a requested id. EMCMiscImpl throws it with a null
 * reason, the id as its param and the DAO exception as cause.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class EMCDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 5544979379983574434L;

	public EMCDoesNotExistException(String reason) {
		super(reason);
	}

	public EMCDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
