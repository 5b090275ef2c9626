/*
 * Signals a missing license. LicenseStore wraps DAO not-found and NumberFormatException failures
 * in it, and also throws it for records lacking the license type prefix.
 */
package com.melrotra.dp.xsb.service.license.client;

public class LicenseDoesNotExistException extends LicenseException {

	private static final long serialVersionUID = -7091351999736395671L;

	public LicenseDoesNotExistException(String string) {
		super(string);
	}

	public LicenseDoesNotExistException(Throwable cause){
        super(cause.getMessage(), cause);
    }

    public LicenseDoesNotExistException(String msg, Throwable cause){
        super(msg, cause);
    }
}
