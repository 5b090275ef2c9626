/*
 * Abstract base for discovery errors on top of XSBException; the controller advice answers any
 * subclass without a closer handler with 400.
 */
package com.melrotra.dp.xsb.api.discovery.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public abstract class DiscoveryException extends XSBException {

  private static final long serialVersionUID = 7372930539438771083L;

  public DiscoveryException() {
    super();
  }

  public DiscoveryException(String message) {
    super(message);
  }

}
