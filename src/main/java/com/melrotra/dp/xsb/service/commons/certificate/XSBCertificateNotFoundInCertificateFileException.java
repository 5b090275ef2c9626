/*
 * Certificate error subtype for a certificate file that holds no certificate. Each constructor
 * passes the optional reason and cause straight to XSBCertificateException.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

public class XSBCertificateNotFoundInCertificateFileException extends XSBCertificateException {

    private static final long serialVersionUID = 1L;

    public XSBCertificateNotFoundInCertificateFileException() {
        super();
    }

    public XSBCertificateNotFoundInCertificateFileException(String reason) {
        super(reason);
    }

    public XSBCertificateNotFoundInCertificateFileException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
