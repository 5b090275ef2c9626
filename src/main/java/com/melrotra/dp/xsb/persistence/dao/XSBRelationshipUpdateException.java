package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that caller attempted to update or removed referenced
 * record in database. Most common for such exception are: foreign key
 * constraint violation exception or non required child record object was
 * modified by other user before parent records were removed.
 * */
public class XSBRelationshipUpdateException extends XSBDAOException {
  /**
   * Overlaps XSBRelationshipConstraintViolationException for foreign key violations but is not
   * related to it by type. Handle both, or catch XSBDAOException, to cover either outcome.
   */
  private static final long serialVersionUID = 1L;

  public XSBRelationshipUpdateException() {
    super();
  }

  public XSBRelationshipUpdateException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBRelationshipUpdateException(String errorMessage) {
    super(errorMessage);
  }

  public XSBRelationshipUpdateException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBRelationshipUpdateException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
