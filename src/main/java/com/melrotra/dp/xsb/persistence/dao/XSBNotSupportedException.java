/*
 * Extends XSBDAOException directly rather than a missing-record type. It defines no behaviour, so
 * any message text, cause or DTOType a thrower supplies goes to the parent constructor untouched.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that operation is not supported for specified DAO type.
 * */
public class XSBNotSupportedException extends XSBDAOException {
  private static final long serialVersionUID = 1L;

  public XSBNotSupportedException() {
    super();
  }

  public XSBNotSupportedException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBNotSupportedException(String errorMessage) {
    super(errorMessage);
  }

  public XSBNotSupportedException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBNotSupportedException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
