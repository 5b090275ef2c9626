/*
 * Plain subtype of XSBRecordDoesNotExistException that declares nothing except constructors
 * forwarding every argument to the matching parent constructor. Its only role is to let callers
 * single out this case by type.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBReplicaRecordDoesNotExistException extends XSBRecordDoesNotExistException {
  private static final long serialVersionUID = 1L;

  public XSBReplicaRecordDoesNotExistException() {
    super();
  }

  public XSBReplicaRecordDoesNotExistException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBReplicaRecordDoesNotExistException(String errorMessage) {
    super(errorMessage);
  }

  public XSBReplicaRecordDoesNotExistException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBReplicaRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
