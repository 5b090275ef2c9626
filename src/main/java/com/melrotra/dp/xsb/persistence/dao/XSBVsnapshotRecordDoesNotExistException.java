package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Signals a missing vsnapshot record. Code catching XSBRecordDoesNotExistException receives this
 * too, so a handler specific to vsnapshots must precede that catch.
 */
public class XSBVsnapshotRecordDoesNotExistException
        extends XSBRecordDoesNotExistException {

    /**
     * Altering this value makes instances serialized earlier of this class fail to deserialize.
     * The identical number in sibling exceptions causes no clash, because the check is per class.
     */
    private static final long serialVersionUID = -1354843377448785988L;

    /**
     * Creates a new vsnapshot record does not exist exception.
     */
    public XSBVsnapshotRecordDoesNotExistException() {
        super();
    }

    /**
     * Creates a new vsnapshot record does not exist exception.
     * 
     * @param dtoType
     *            the record type
     */
    public XSBVsnapshotRecordDoesNotExistException(DTOType dtoType) {
        super(dtoType);
    }

    /**
     * Creates a new vsnapshot record does not exist exception.
     * 
     * @param message
     *            the message
     */
    public XSBVsnapshotRecordDoesNotExistException(String message) {
        super(message);
    }

    /**
     * Creates a new vsnapshot record does not exist exception.
     * 
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public XSBVsnapshotRecordDoesNotExistException(String message,
            Throwable cause) {
        super(message, cause);

    }

    /**
     * Creates a new vsnapshot record does not exist exception.
     * 
     * @param message
     *            the message
     * @param dtoType
     *            the record type
     */
    public XSBVsnapshotRecordDoesNotExistException(String message, DTOType dtoType) {
        super(message, dtoType);

    }

}
