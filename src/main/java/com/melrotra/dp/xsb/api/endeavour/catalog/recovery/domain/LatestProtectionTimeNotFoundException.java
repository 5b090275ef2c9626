package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * An exception indicating that the latest protection time could not be found.
 */
public class LatestProtectionTimeNotFoundException extends XSBException {
    /**
     * Fixed serialization version. Change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public LatestProtectionTimeNotFoundException() {
        super();
    }

    public LatestProtectionTimeNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public LatestProtectionTimeNotFoundException(String message) {
        super(message);
    }
}
