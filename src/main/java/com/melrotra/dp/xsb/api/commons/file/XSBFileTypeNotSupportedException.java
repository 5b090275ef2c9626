package com.melrotra.dp.xsb.api.commons.file;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * <p>
 * Thrown when a file does not have a supported type.
 */
public class XSBFileTypeNotSupportedException extends XSBException {
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new xSB file type not supported exception.
     */
    public XSBFileTypeNotSupportedException() {
    }

    /**
     * Instantiates a new xSB file type not supported exception.
     *
     * @param reason the reason
     */
    public XSBFileTypeNotSupportedException(String reason) {
        // Passes the message straight to XSBException; no extra state is kept.
        super(reason);
    }

    /**
     * Instantiates a new xSB file type not supported exception.
     *
     * @param reason the reason
     * @param cause  the cause
     */
    public XSBFileTypeNotSupportedException(String reason, Throwable cause) {
        // Keeps the underlying cause so the original failure stays in the chain.
        super(reason, cause);
    }
}
