/*
 * XSBException subtype thrown by KeyToolHelper.getCertificateParameters when keytool -printcert
 * exits nonzero, with keytool's output as the message; the constructors forward message and cause
 * unchanged.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBCertificateParsingFailed extends XSBException {
    /**
     * Default serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor
     */
    public XSBCertificateParsingFailed() {

        super();

    }

    public XSBCertificateParsingFailed(final String message) {

        super(message);

    }

    public XSBCertificateParsingFailed(final String message, final Throwable e) {

        super(message, e);

    }
}
