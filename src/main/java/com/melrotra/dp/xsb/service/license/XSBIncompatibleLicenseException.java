/*
 * License exception for an incompatible license, inheriting the translation-done flag from
 * XSBLicenseException through each of its three constructors.
 */
package com.melrotra.dp.xsb.service.license;

public class XSBIncompatibleLicenseException extends XSBLicenseException{

    private static final long serialVersionUID = 1L;

    public XSBIncompatibleLicenseException(){
        super();
    }

    public XSBIncompatibleLicenseException(String message){
        super(message);
    }

    public XSBIncompatibleLicenseException(String message, Throwable cause){
        super(message,cause);
    }

}
