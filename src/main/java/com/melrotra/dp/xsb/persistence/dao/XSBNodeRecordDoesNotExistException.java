/*
 * Holds no state; its constructors delegate one-to-one to XSBRecordDoesNotExistException. That
 * makes it a narrower catch target that generic not-found handling still covers.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBNodeRecordDoesNotExistException extends XSBRecordDoesNotExistException {
  /**
   * Checked by Java serialization on read; a stream written with a different value is rejected.
   */
  private static final long serialVersionUID = 1L;

  public XSBNodeRecordDoesNotExistException() {
    super();
  }

  public XSBNodeRecordDoesNotExistException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBNodeRecordDoesNotExistException(String errorMessage) {
    super(errorMessage);
  }

  public XSBNodeRecordDoesNotExistException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBNodeRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
