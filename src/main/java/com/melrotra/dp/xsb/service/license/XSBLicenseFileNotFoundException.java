/*
 * License exception for a license file that was not found; each constructor delegates to
 * XSBLicenseException, which sets the translation-done flag.
 */
package com.melrotra.dp.xsb.service.license;

public class XSBLicenseFileNotFoundException extends XSBLicenseException{

    private static final long serialVersionUID = 1L;

    public XSBLicenseFileNotFoundException(){
        super();
    }

    public XSBLicenseFileNotFoundException(String message){
        super(message);
    }

    public XSBLicenseFileNotFoundException(String message, Throwable cause){
        super(message,cause);
    }

}
