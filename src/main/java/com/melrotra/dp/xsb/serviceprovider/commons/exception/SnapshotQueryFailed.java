/*
 * Declares an XSBException subclass carrying only a message, so a failed snapshot query can be
 * caught apart from others.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class SnapshotQueryFailed extends XSBException {

    private static final long serialVersionUID = 1L;

    public SnapshotQueryFailed(String message) {
        super(message);
    }
}
