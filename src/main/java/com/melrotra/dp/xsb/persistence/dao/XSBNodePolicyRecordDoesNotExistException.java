/*
 * Distinct subtype of XSBRecordDoesNotExistException that only adds constructors, each forwarding
 * a message, cause or DTOType to the parent. Code can catch it by name or let it fall through to
 * handlers for the parent type.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBNodePolicyRecordDoesNotExistException extends XSBRecordDoesNotExistException {
  private static final long serialVersionUID = 1L;

  public XSBNodePolicyRecordDoesNotExistException() {
    super();
  }

  public XSBNodePolicyRecordDoesNotExistException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBNodePolicyRecordDoesNotExistException(String errorMessage) {
    super(errorMessage);
  }

  public XSBNodePolicyRecordDoesNotExistException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBNodePolicyRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
