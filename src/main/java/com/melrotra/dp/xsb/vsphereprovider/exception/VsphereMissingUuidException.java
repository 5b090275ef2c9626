/*
 * Signals that a vSphere VM has no UUID; constructors forward an optional message and cause.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Represents missing UUID within vSphere VM.
 */
public class VsphereMissingUuidException extends XSBException {

    private static final long serialVersionUID = 1171041114582831396L;

    /**
     * The empty body implicitly calls XSBException's no-argument constructor, so no message is set
     * here.
     */
    public VsphereMissingUuidException() {

    }

    public VsphereMissingUuidException(String message) {
        super(message);
    }

    public VsphereMissingUuidException(String message, Throwable cause) {
        super(message, cause);
    }

}
