/*
 * Exception for login failures. getSessionReq throws it when the user can't be resolved or the
 * credentials can't be prepared.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * an error indicating the netapp login failed
 * 
 */

public class NetappLoginException extends XSBException {
    private static final long serialVersionUID = -5957354070382403435L;

    public NetappLoginException(String reason) {
        super(reason);
    }

    public NetappLoginException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
