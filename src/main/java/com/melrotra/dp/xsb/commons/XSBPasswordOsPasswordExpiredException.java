package com.melrotra.dp.xsb.commons;

/**
 * To indicate that Password for Prime and OS Password expired.
 */

public class XSBPasswordOsPasswordExpiredException extends XSBException {

    private static final long serialVersionUID = -5426660509902585343L;

    /**
     * Kept apart from the single-password expiry types so callers can report both expirations at
     * once.
     */
    public XSBPasswordOsPasswordExpiredException() {

    }

    public XSBPasswordOsPasswordExpiredException(String message) {
        super(message);
    }

    public XSBPasswordOsPasswordExpiredException(String message, Throwable cause) {
        super(message, cause);
    }
}
