/*
 * Another stateless subtype of XSBRecordDoesNotExistException whose constructors only delegate to
 * the parent. Its type is separate from the sibling policy and schedule variants, so a handler
 * must name this class or one of its parents to catch it.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBPolicyScheduleRecordDoesNotExistException extends XSBRecordDoesNotExistException {
  private static final long serialVersionUID = 1L;

  public XSBPolicyScheduleRecordDoesNotExistException() {
    super();
  }

  public XSBPolicyScheduleRecordDoesNotExistException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBPolicyScheduleRecordDoesNotExistException(String errorMessage) {
    super(errorMessage);
  }

  public XSBPolicyScheduleRecordDoesNotExistException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBPolicyScheduleRecordDoesNotExistException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }

}
