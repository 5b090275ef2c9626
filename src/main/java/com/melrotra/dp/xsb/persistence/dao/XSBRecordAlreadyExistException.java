package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that caller attempted to create new record in database but
 * such record is already exist.
 * */
public class XSBRecordAlreadyExistException extends XSBDAOException {
  /**
   * Separate from XSBDuplicateRecordException despite the same meaning. Code that catches only one
   * of them lets the other propagate.
   */
  private static final long serialVersionUID = 1L;

  public XSBRecordAlreadyExistException() {
    super();
  }

  public XSBRecordAlreadyExistException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBRecordAlreadyExistException(String errorMessage) {
    super(errorMessage);
  }

  public XSBRecordAlreadyExistException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBRecordAlreadyExistException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
