/*
 * Narrows XSBRecordDoesNotExistException to its own class without adding fields. The five
 * constructors match the parent's signatures one for one and forward their arguments, so this type
 * can stand in for the parent at any throw site.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBPolicyRecordDoesNotExistException extends XSBRecordDoesNotExistException {
  private static final long serialVersionUID = 1L;

  public XSBPolicyRecordDoesNotExistException() {
    super();
  }

  public XSBPolicyRecordDoesNotExistException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBPolicyRecordDoesNotExistException(String errorMessage) {
    super(errorMessage);
  }

  public XSBPolicyRecordDoesNotExistException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBPolicyRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
