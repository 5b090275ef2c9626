/*
 * XSBException subtype with no cause constructor, built bare or from a message; translation
 * recreates it through the message form.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBTooManyRequestsException
    extends XSBException {

    private static final long serialVersionUID = -3220878145787152971L;

    public XSBTooManyRequestsException() {
        super();
    }

    public XSBTooManyRequestsException(String message) {
        super(message);
    }

}
