/*
 * Extends XSBDAOException directly and adds nothing but forwarding constructors, so it carries
 * only the message, cause or DTOType the thrower provides. Any detail about the violated
 * constraint reaches callers through that message or the wrapped cause.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that primary/foreign key relationship is violated on the
 * database level
 * */
public class XSBRelationshipConstraintViolationException extends XSBDAOException {
  private static final long serialVersionUID = 1L;

  public XSBRelationshipConstraintViolationException() {
    super();
  }

  public XSBRelationshipConstraintViolationException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBRelationshipConstraintViolationException(String errorMessage) {
    super(errorMessage);
  }

  public XSBRelationshipConstraintViolationException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBRelationshipConstraintViolationException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
