package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * an error indicating the netapp to be registered is already registered
 * 
 */

public class NetappDuplicateHostException extends XSBException {
    private static final long serialVersionUID = 618853559460003106L;

    public NetappDuplicateHostException(String reason) {
        super(reason);
    }

    /**
     * Keeps the underlying cause so the original failure stays visible when a duplicate is
     * reported.
     */
    public NetappDuplicateHostException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
