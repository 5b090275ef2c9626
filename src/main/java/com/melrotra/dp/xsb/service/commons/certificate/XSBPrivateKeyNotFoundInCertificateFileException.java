/*
 * Certificate error subtype for a certificate file that holds no private key. Each constructor
 * passes the optional reason and cause straight to XSBCertificateException.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

public class XSBPrivateKeyNotFoundInCertificateFileException extends XSBCertificateException {

    private static final long serialVersionUID = 1L;

    public XSBPrivateKeyNotFoundInCertificateFileException() {
        super();
    }

    public XSBPrivateKeyNotFoundInCertificateFileException(String reason) {
        super(reason);
    }

    public XSBPrivateKeyNotFoundInCertificateFileException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
