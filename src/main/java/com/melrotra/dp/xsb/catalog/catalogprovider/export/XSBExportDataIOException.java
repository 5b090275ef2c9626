/*
 * Exception type derived from XSBException, offering constructors with no detail, a message only,
 * or a message plus the underlying cause passed to the superclass.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.export;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBExportDataIOException extends XSBException {

  private static final long serialVersionUID = 3107293565765455195L;

  public XSBExportDataIOException () {

  }

  public XSBExportDataIOException (String message) {
    super (message);
  }

  public XSBExportDataIOException (String message, Throwable e) {
    super (message, e);
  }

}
