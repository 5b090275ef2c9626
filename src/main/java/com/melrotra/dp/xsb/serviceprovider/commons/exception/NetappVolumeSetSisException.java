/*
 * Declares a message-only XSBException subclass, so a failure to set sis on a volume can be thrown
 * and caught by type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class NetappVolumeSetSisException extends XSBException {

    private static final long serialVersionUID = 1L;

    public NetappVolumeSetSisException(String message) {
        super(message);
    }
}
