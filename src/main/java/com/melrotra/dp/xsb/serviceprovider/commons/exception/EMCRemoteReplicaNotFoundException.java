/*
 * Declares a message-only XSBException subclass, so a missing remote replica can be thrown and
 * caught apart from other errors.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class EMCRemoteReplicaNotFoundException extends XSBException {

    private static final long serialVersionUID = 1L;

    public EMCRemoteReplicaNotFoundException(String message) {
        super(message);
    }
}
