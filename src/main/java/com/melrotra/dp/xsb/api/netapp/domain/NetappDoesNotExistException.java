/*
 * Exception carrying a reason message, with an optional underlying cause, through the XSBException
 * constructors.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/** an error indicating a netapp does not exist */

public class NetappDoesNotExistException extends XSBException {
    private static final long serialVersionUID = 2807548132527896217L;

    public NetappDoesNotExistException(String reason) {
        super(reason);
    }

    public NetappDoesNotExistException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
