/*
 * Translates a caught exception into a user-mode XSBException through an ExceptionTranslator,
 * hands it to MessagesUtil.processXSBException with the system and bundle codes, then throws it.
 * Subclass aspects call throwTranslatedXSBException from their advice, so the translator must be
 * set before any advice runs. The two codes may be null but are length-checked and upper-cased
 * when set.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.utility.MessagesUtil;

public class ExceptionAspectBase {
    private ExceptionTranslator excTranslator;
    private String systemString = null;
    private String bundleString = null;

    /**
     * Parameters carry over only from an XSBException; any other exception is translated with an
     * empty parameter array.
     */
    protected void throwTranslatedXSBException(Exception e) {
        Object[] params = new Object[0];
        if (e instanceof XSBException)
            params = ((XSBException) e).getParams();
        XSBException exception = excTranslator.createUsermodeException(e, params);
        MessagesUtil.processXSBException(exception, systemString, bundleString);
        throw exception;

    }

    public ExceptionTranslator getExcTranslator() {
        return excTranslator;
    }

    public void setExcTranslator(ExceptionTranslator excTranslator) {
        this.excTranslator = excTranslator;
    }

    public String getSystemString() {
        return systemString;
    }

    public void setSystemString(String systemString) {
        if (systemString == null) {
            this.systemString = null;
            return;
        }
        // Exactly three characters are required: "abc" is stored as "ABC", while null clears the
        // value without failing.
        if (systemString.length() != 3) {
            throw new IllegalArgumentException("Exception Aspect system property must be 3in length.");
        }
        this.systemString = systemString.toUpperCase();
    }

    public String getBundleString() {
        return bundleString;
    }

    public void setBundleString(String bundle) {
        if (bundle == null) {
            bundleString = null;
            return;
        }
        if (bundle != null && bundle.length() != 6) {
            throw new IllegalArgumentException("Exception Aspect bundle property must be 6 in length");
        }
        this.bundleString = bundle.toUpperCase();

    }

}
