/*
 * Extends XSBDAOException directly, so handlers for missing-record errors never see it. The
 * constructors only forward their arguments, which leaves message formatting to the caller.
 */
package com.melrotra.dp.xsb.persistence.dao;

import com.melrotra.dp.xsb.persistence.dto.DTOType;

/**
 * Exception signals that there might be not enough space on the disk.
 * 
 * */
public class XSBDiskSpaceConcernException extends XSBDAOException {
  private static final long serialVersionUID = 1L;
  /**
   * No constructor reads this template, so a caller must fill {0} with the target being written
   * before passing the text in as errorMessage.
   */
  public static String DISK_ERROR_MESSAGE = "Writing to {0} failed. There is not enough space on the disk";

  public XSBDiskSpaceConcernException() {
    super();
  }

  public XSBDiskSpaceConcernException(DTOType dtoType) {
    super(dtoType);
  }

  public XSBDiskSpaceConcernException(String errorMessage) {
    super(errorMessage);
  }

  public XSBDiskSpaceConcernException(String errorMessage, Throwable cause) {
    super(errorMessage, cause);
  }

  public XSBDiskSpaceConcernException(String errorMessage, DTOType dtoType) {
    super(errorMessage, dtoType);
  }
}
