/*
 * License exception for problems with license content; all three constructors only delegate, so
 * the parent sets the translation-done flag.
 */
package com.melrotra.dp.xsb.service.license;

public class XSBLicenseContentException extends XSBLicenseException{

    private static final long serialVersionUID = 1L;

    public XSBLicenseContentException(){
        super();
    }

    public XSBLicenseContentException(String message){
        super(message);
    }

    public XSBLicenseContentException(String message, Throwable cause){
        super(message,cause);
    }

}
