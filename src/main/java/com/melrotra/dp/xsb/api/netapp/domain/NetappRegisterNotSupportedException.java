/*
 * Exception carrying a reason text, with an optional cause, both passed unchanged to the
 * XSBException constructors.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class NetappRegisterNotSupportedException extends XSBException {
  private static final long serialVersionUID = -5957354070382403435L;

  public NetappRegisterNotSupportedException(String ap_reason) {
    super(ap_reason);
  }

  public NetappRegisterNotSupportedException(String ap_reason, Throwable ap_cause) {
    super(ap_reason, ap_cause);
  }
}
