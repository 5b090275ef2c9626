/*
 * An XSBException subclass with no state of its own; both constructors hand the reason, and
 * optionally a cause, to the parent.
 */
package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class SmtpDoesNotExistException extends XSBException {
    private static final long serialVersionUID = -2613381874891614236L;

    public SmtpDoesNotExistException(String reason) {
        super(reason);
    }

    public SmtpDoesNotExistException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
