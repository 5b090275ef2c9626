/*
 * License exception for an inactive license; every constructor simply passes its arguments to
 * XSBLicenseException, which sets the translation-done flag.
 */
package com.melrotra.dp.xsb.service.license;

public class XSBLicenseInactiveException extends XSBLicenseException{

    private static final long serialVersionUID = 1L;

    public XSBLicenseInactiveException(){
        super();
    }

    public XSBLicenseInactiveException(String message){
        super(message);
    }

    public XSBLicenseInactiveException(String message, Throwable cause){
        super(message,cause);
    }

}
