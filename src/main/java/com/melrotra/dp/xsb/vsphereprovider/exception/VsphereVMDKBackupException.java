/*
 * Exception that keeps an error code, readable through getCode, beside its message.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVMDKBackupException extends XSBException {

	

	private static final long serialVersionUID = 6885308835361649521L;
	
	private String code = null;

	public VsphereVMDKBackupException(String code, String desc) {
		// Code E5 with desc Failed gives the message "Failed (E5)"; a null code appears as
		// "(null)".
		super(desc + " (" + code + ")");
		
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
