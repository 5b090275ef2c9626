/*
 * License exception for a license version that was not found; each constructor delegates to
 * XSBLicenseException, which sets the translation-done flag.
 */
package com.melrotra.dp.xsb.service.license;

public class XSBLicenseVersionNotFoundException extends XSBLicenseException {

    private static final long serialVersionUID = 1L;

    public XSBLicenseVersionNotFoundException() {
        super();
    }

    public XSBLicenseVersionNotFoundException(String message) {
        super(message);
    }

    public XSBLicenseVersionNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

}
