/*
 * Adds no fields or logic to XSBException; its two constructors forward a reason message, with or
 * without a cause, unchanged.
 */
package com.melrotra.dp.xsb.api.smtp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class SmtpDuplicateHostException extends XSBException {
    private static final long serialVersionUID = 2645099890126866889L;

  public SmtpDuplicateHostException(String reason) {
        super(reason);
    }

    public SmtpDuplicateHostException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
