/*
 * Although named like the missing-record types, this class extends XSBDAOException directly, so
 * handlers for XSBRecordDoesNotExistException do not catch it. Its constructors only pass their
 * arguments to the parent.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBReportDataStoreNotExistException extends XSBDAOException {
  private static final long serialVersionUID = 8109674972000574877L;

  public XSBReportDataStoreNotExistException() {
    super();
  }

  public XSBReportDataStoreNotExistException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBReportDataStoreNotExistException(String errorMessage) {
    super(errorMessage);
  }

  public XSBReportDataStoreNotExistException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBReportDataStoreNotExistException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
