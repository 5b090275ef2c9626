package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that caller attempted to create new recod in database but
 * such record is already exists.
 * */
public class XSBDuplicateRecordException extends XSBDAOException {
  /**
   * This type is unrelated to XSBRecordAlreadyExistException despite the same meaning. Both extend
   * XSBDAOException directly, so a catch for one misses the other.
   */
  private static final long serialVersionUID = 1L;

  public XSBDuplicateRecordException() {
    super();
  }

  public XSBDuplicateRecordException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBDuplicateRecordException(String errorMessage) {
    super(errorMessage);
  }

  public XSBDuplicateRecordException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBDuplicateRecordException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
