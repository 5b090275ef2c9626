package com.melrotra.dp.xsb.service.commons.certificate;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * <p>
 * XSBCertificateException.java
 * </p>
 * <b>Description</b> The custom exception for XSB certificate exception
 *
 */
public class XSBCertificateException extends XSBException {

    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public XSBCertificateException() {

        super();

    }

    public XSBCertificateException(final String message) {

        super(message);

    }

    public XSBCertificateException(final String message, final Throwable e) {

        super(message, e);

    }

}
