package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Signals a missing VM datastore record. A catch of XSBRecordDoesNotExistException also takes this
 * type, so any catch block specific to datastores must come before that one.
 */
public class XSBVmDatastoreRecordDoesNotExistException
        extends XSBRecordDoesNotExistException {

    /**
     * Changing this value makes instances serialized earlier fail to deserialize. It is compared
     * only against this class, so its value does not need to match the sibling classes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new VM datastore record does not exist exception.
     */
    public XSBVmDatastoreRecordDoesNotExistException() {
        super();
    }

    /**
     * Creates a new VM datastore record does not exist exception.
     * 
     * @param dtoType
     *            the record type
     */
    public XSBVmDatastoreRecordDoesNotExistException(DTOType dtoType) {
        super(dtoType);
    }

    /**
     * Creates a new VM datastore record does not exist exception.
     * 
     * @param message
     *            the message
     */
    public XSBVmDatastoreRecordDoesNotExistException(String message) {
        super(message);
    }

    /**
     * Creates a new VM datastore record does not exist exception.
     * 
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public XSBVmDatastoreRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);

    }

    /**
     * Creates a new VM datastore record does not exist exception.
     * 
     * @param message
     *            the message
     * @param dtoType
     *            the record type
     */
    public XSBVmDatastoreRecordDoesNotExistException(String message,
            DTOType dtoType) {
        super(message, dtoType);

    }

}
