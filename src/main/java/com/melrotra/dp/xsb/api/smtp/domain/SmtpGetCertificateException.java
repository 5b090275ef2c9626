package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception thrown when smtp server certificate cannot be get.
 */
public class SmtpGetCertificateException extends XSBException {

    public SmtpGetCertificateException(String msg) {
        super(msg);
    }

    public SmtpGetCertificateException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
