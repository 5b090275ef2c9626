package com.melrotra.dp.xsb.api.hyperv.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * An exception that indicates the Hyper-V does not exist in the database.
 *
 */

public class HypervDoesNotExistException extends XSBException {
	
	/**
	 * The serial version UID used to verify serialization compatibility
	 */
	private static final long serialVersionUID = 1601828192749340169L;

	public HypervDoesNotExistException(String reason) {
		super(reason);
	}
	
	public HypervDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}


}
