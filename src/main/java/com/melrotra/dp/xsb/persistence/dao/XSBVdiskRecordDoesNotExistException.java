package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Signals a missing vdisk record. Handlers catching XSBRecordDoesNotExistException also catch
 * this, so catch this type first where vdisk absence needs its own handling.
 */
public class XSBVdiskRecordDoesNotExistException
        extends XSBRecordDoesNotExistException {

    /**
     * Keep this value fixed, or instances serialized earlier stop deserializing. Sibling classes
     * reuse the number without conflict, since the check is per class.
     */
    private static final long serialVersionUID = -1354843377448785988L;

    /**
     * Creates a new vdisk record does not exist exception.
     */
    public XSBVdiskRecordDoesNotExistException() {
        super();
    }

    /**
     * Creates a new vdisk record does not exist exception.
     * 
     * @param dtoType
     *            the record type
     */
    public XSBVdiskRecordDoesNotExistException(DTOType dtoType) {
        super(dtoType);
    }

    /**
     * Creates a new vdisk record does not exist exception.
     * 
     * @param message
     *            the message
     */
    public XSBVdiskRecordDoesNotExistException(String message) {
        super(message);
    }

    /**
     * Creates a new vdisk record does not exist exception.
     * 
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public XSBVdiskRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);

    }

    /**
     * Creates a new vdisk record does not exist exception.
     * 
     * @param message
     *            the message
     * @param dtoType
     *            the record type
     */
    public XSBVdiskRecordDoesNotExistException(String message, DTOType dtoType) {
        super(message, dtoType);

    }

}
