package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Signals a missing volume record. It is a subtype of XSBRecordDoesNotExistException, so place a
 * volume-specific catch before any catch of the parent type.
 */
public class XSBVolumeRecordDoesNotExistException
        extends XSBRecordDoesNotExistException {

    /**
     * Keep this value fixed so instances serialized earlier still deserialize. Sharing the number
     * with sibling classes is harmless, since each class is checked separately.
     */
    private static final long serialVersionUID = -1354843377448785988L;

    /**
     * Creates a new volume record does not exist exception.
     */
    public XSBVolumeRecordDoesNotExistException() {
        super();
    }

    /**
     * Creates a new volume record does not exist exception.
     * 
     * @param dtoType
     *            the record type
     */
    public XSBVolumeRecordDoesNotExistException(DTOType dtoType) {
        super(dtoType);
    }

    /**
     * Creates a new volume record does not exist exception.
     * 
     * @param message
     *            the message
     */
    public XSBVolumeRecordDoesNotExistException(String message) {
        super(message);
    }

    /**
     * Creates a new volume record does not exist exception.
     * 
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public XSBVolumeRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);

    }

    /**
     * Creates a new volume record does not exist exception.
     * 
     * @param message
     *            the message
     * @param dtoType
     *            the record type
     */
    public XSBVolumeRecordDoesNotExistException(String message, DTOType dtoType) {
        super(message, dtoType);

    }

}
