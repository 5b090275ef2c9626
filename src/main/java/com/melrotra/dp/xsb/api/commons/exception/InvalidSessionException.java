/*
 * XSBException subtype storing a session id, set once in the constructor and read through
 * getSessionId; it passes no message upward.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class InvalidSessionException extends XSBException {
    private static final long serialVersionUID = -7990010639661052161L;
    private final String sessionId;

    public InvalidSessionException(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
