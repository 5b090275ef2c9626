package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that caller atttempted to lock record but lock flag is
 * already set for this record
 * */
public class XSBRecordLockFlagAlreadySetException extends XSBDAOException {
  /**
   * Keep this value fixed, since changing it stops previously serialized instances from
   * deserializing. The type extends XSBDAOException directly.
   */
  private static final long serialVersionUID = -1354843377448785989L;

  public XSBRecordLockFlagAlreadySetException() {
    super();
  }

  public XSBRecordLockFlagAlreadySetException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBRecordLockFlagAlreadySetException(String errorMessage) {
    super(errorMessage);
  }

  public XSBRecordLockFlagAlreadySetException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBRecordLockFlagAlreadySetException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
