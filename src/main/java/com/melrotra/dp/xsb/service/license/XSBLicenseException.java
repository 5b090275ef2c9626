/*
 * Base of the license exception family, extending XSBException. Every constructor calls
 * setExcTranslationDone(true) after super, so this exception and each subclass delegating here
 * start with that flag already set.
 */
package com.melrotra.dp.xsb.service.license;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLicenseException extends XSBException {


    private static final long serialVersionUID = 1L;

    public XSBLicenseException() {
        super();
        setExcTranslationDone(true);
    }

    public XSBLicenseException(String message) {
        super(message);
        setExcTranslationDone(true);
    }

    public XSBLicenseException(String message, Throwable cause) {
        super(message, cause);
        setExcTranslationDone(true);
    }

}
