package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * No snapshot of a volume is left to index once the excluded ones are left out.
 */
public class NoIndexableSnapshotException extends XSBException {

    private static final long serialVersionUID = 1L;

    public NoIndexableSnapshotException(String message) {
        super(message);
    }
}
