package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/** an error indicating the netapp to be deleted is in use */

public class NetappInUseException extends XSBException {
    private static final long serialVersionUID = 618853559460003106L;

    public NetappInUseException(String reason) {
        super(reason);
    }

    /**
     * Keeps the underlying cause so the original failure stays visible when deletion is refused.
     */
    public NetappInUseException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
