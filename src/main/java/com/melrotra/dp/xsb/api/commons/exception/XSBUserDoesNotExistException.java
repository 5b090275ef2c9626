package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * <p>
 * Thrown when the System user does not exist
 */
public class XSBUserDoesNotExistException extends XSBException
{
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new xSB user does not exist exception.
     */
    public XSBUserDoesNotExistException(){}

    /**
     * Instantiates a new xSB user does not exist exception.
     *
     * @param reason the reason
     */
    public XSBUserDoesNotExistException(String reason){
        // Adds no state of its own, so callers can tell this case apart only by the exception
        // type.
        super(reason);
    }

    /**
     * Instantiates a new xSB user does not exist exception.
     *
     * @param reason the reason
     * @param cause the cause
     */
    public XSBUserDoesNotExistException(String reason, Throwable cause) {
        // Keeps the underlying cause in the exception chain.
        super(reason,cause);
    }
}
