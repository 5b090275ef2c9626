/*
 * Adds a separate class under XSBRecordDoesNotExistException and nothing more; each constructor
 * passes its arguments to the parent unchanged.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBSnapshotRecordDoesNotExistException extends XSBRecordDoesNotExistException {
  /**
   * Java serialization compares this value with the one in a stored stream and rejects the
   * instance on a mismatch.
   */
  private static final long serialVersionUID = -8839836675039635881L;

  public XSBSnapshotRecordDoesNotExistException() {
    super();
  }

  public XSBSnapshotRecordDoesNotExistException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBSnapshotRecordDoesNotExistException(String errorMessage) {
    super(errorMessage);
  }

  public XSBSnapshotRecordDoesNotExistException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBSnapshotRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }

}
