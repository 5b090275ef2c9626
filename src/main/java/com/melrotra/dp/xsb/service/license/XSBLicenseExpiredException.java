/*
 * License exception for an expired license; its constructors just delegate to XSBLicenseException,
 * which sets the translation-done flag.
 */
package com.melrotra.dp.xsb.service.license;

public class XSBLicenseExpiredException extends XSBLicenseException{

    private static final long serialVersionUID = 1L;

    public XSBLicenseExpiredException(){
        super();
    }

    public XSBLicenseExpiredException(String message){
        super(message);
    }

    public XSBLicenseExpiredException(String message, Throwable cause){
        super(message,cause);
    }

}
