package com.melrotra.dp.xsb.api.endeavour.license.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Signals that there was a problem with a licensing file operation.
 */
public class LicenseFileOpsException extends XSBException {
	
	/**
	 * Extends XSBException directly, so code catching LicenseException does not catch it.
	 */
	public LicenseFileOpsException(String message) {
		super(message);
	}
	
	public LicenseFileOpsException(String message, Throwable cause) {
		super(message, cause);
	}

}
