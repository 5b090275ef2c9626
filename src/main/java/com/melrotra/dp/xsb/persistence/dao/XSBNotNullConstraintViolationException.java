package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that database constraint was violated on insert or update
 * with respect to the attempt to store NULL value in NOT NULL field.
 * */
public class XSBNotNullConstraintViolationException extends XSBDAOException {
  /**
   * Not related to XSBRelationshipConstraintViolationException. Both extend XSBDAOException
   * directly, so each constraint kind needs its own catch or a catch of XSBDAOException.
   */
  private static final long serialVersionUID = 1L;

  public XSBNotNullConstraintViolationException() {
    super();
  }

  public XSBNotNullConstraintViolationException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBNotNullConstraintViolationException(String errorMessage) {
    super(errorMessage);
  }

  public XSBNotNullConstraintViolationException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBNotNullConstraintViolationException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
