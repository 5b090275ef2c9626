/*
 * XSBException subtype carrying the SessionData it was built with. It has no String constructor,
 * so ExceptionTranslator turns it into a plain XSBException without this data.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.service.commons.SessionData;

public class LoginContextAlreadyExistsException extends XSBException {
    private static final long serialVersionUID = -4303184029275740785L;
    private final SessionData loginContext;

    public LoginContextAlreadyExistsException(SessionData loginContext) {
        this.loginContext = loginContext;
    }

    public SessionData getLoginContext() {
        return loginContext;
    }
}
