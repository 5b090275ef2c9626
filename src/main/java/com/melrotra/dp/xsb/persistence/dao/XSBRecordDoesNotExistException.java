package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that caller attempted to update or write associated record
 * but such record is not yet exist.
 * */
public class XSBRecordDoesNotExistException extends XSBDAOException {
  /**
   * Parent of most record-missing exceptions here, so catching it covers them. It does not cover
   * XSBNodeLunRecordDoesNotExistException or XSBReportDataStoreNotExistException, which extend
   * XSBDAOException directly.
   */
  private static final long serialVersionUID = 1L;

  public XSBRecordDoesNotExistException() {
    super();
  }

  public XSBRecordDoesNotExistException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBRecordDoesNotExistException(String errorMessage) {
    super(errorMessage);
  }

  public XSBRecordDoesNotExistException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
