/*
 * Extends XSBDAOException directly, outside the missing-record family. It has no fields and does
 * no validation itself, so it only carries the message, cause or DTOType a thrower passes in.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

public class XSBScheduleInvalidFrequencyException extends XSBDAOException {
  private static final long serialVersionUID = 1L;

  public XSBScheduleInvalidFrequencyException() {
    super();
  }

  public XSBScheduleInvalidFrequencyException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBScheduleInvalidFrequencyException(String errorMessage) {
    super(errorMessage);
  }

  public XSBScheduleInvalidFrequencyException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBScheduleInvalidFrequencyException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }

}
