/*
 * Signals that a license already exists; LicenseStore.create throws it when the DAO reports an
 * existing or duplicate record.
 */
package com.melrotra.dp.xsb.service.license.client;

public class LicenseExistsException extends LicenseException {

	private static final long serialVersionUID = 6359113943115862910L;

	public LicenseExistsException(String string) {
		super(string);
	}
	
	public LicenseExistsException(Throwable cause){
        super(cause.getMessage(), cause);
    }
	
    public LicenseExistsException(String msg, Throwable cause){
        super(msg, cause);
    }
}
