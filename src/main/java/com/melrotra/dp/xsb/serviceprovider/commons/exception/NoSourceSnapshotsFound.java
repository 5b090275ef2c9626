/*
 * Declares a message-only XSBException subclass, so finding no source snapshots can be caught by
 * its own type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class NoSourceSnapshotsFound extends XSBException {

    private static final long serialVersionUID = 1L;

    public NoSourceSnapshotsFound(String message) {
        super(message);
    }
}
