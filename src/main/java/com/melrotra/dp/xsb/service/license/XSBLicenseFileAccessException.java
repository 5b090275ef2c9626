/*
 * License exception for failures accessing the license file; each constructor delegates to
 * XSBLicenseException, which sets the translation-done flag.
 */
package com.melrotra.dp.xsb.service.license;

public class XSBLicenseFileAccessException extends XSBLicenseException{

    private static final long serialVersionUID = 1L;

    public XSBLicenseFileAccessException(){
        super();
    }

    public XSBLicenseFileAccessException(String message){
        super(message);
    }

    public XSBLicenseFileAccessException(String message, Throwable cause){
        super(message,cause);
    }

}
