/*
 * XSBException for insufficient permissions. ExceptionTranslator creates a new one for Spring's
 * AccessDeniedException, and its translation key is fixed whatever the message.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBAuthorizationException extends XSBException {

    private static final long serialVersionUID = 1L;

    public XSBAuthorizationException() {

    }

    public XSBAuthorizationException(String message) {
        super(message);
    }

    public XSBAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }

    public String getMessageTranslationKey() {
        return "inadequatePermission";
    }


}
