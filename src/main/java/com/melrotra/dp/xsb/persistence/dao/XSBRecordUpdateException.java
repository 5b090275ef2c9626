package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that caller attempted to update record in database but this
 * record was modified by other caller or last update time column does not match
 * modification time in DTO
 * */
public class XSBRecordUpdateException extends XSBDAOException {
  /**
   * Signals a concurrent-modification conflict, not a missing record. It extends XSBDAOException
   * directly, so record-missing handlers do not catch it.
   */
  private static final long serialVersionUID = 1L;

  public XSBRecordUpdateException() {
    super();
  }

  public XSBRecordUpdateException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBRecordUpdateException(String errorMessage) {
    super(errorMessage);
  }

  public XSBRecordUpdateException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBRecordUpdateException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
