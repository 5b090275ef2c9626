/*
 * License exception signalling a license violation; its three constructors delegate to
 * XSBLicenseException, which sets the translation-done flag.
 */
package com.melrotra.dp.xsb.service.license;

public class XSBLicenseViolationException extends XSBLicenseException{


    private static final long serialVersionUID = 1L;

    public XSBLicenseViolationException(){
        super();
    }

    public XSBLicenseViolationException(String message){
        super(message);
    }

    public XSBLicenseViolationException(String message, Throwable cause){
        super(message,cause);
    }

}
