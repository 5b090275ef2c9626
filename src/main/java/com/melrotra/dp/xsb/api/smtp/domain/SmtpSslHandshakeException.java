package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when the SSL handshake with the SMTP server fails.
 */
public class SmtpSslHandshakeException extends XSBException {

    public SmtpSslHandshakeException(String msg) {
        super(msg);
    }

    public SmtpSslHandshakeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
