/*
 * XSBException subtype that adds no state of its own; its three constructors pass nothing, a
 * reason, or a reason and cause unchanged to XSBException.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBCertificateDoesNotExistException extends XSBException {
    
    private static final long serialVersionUID = 1L;

    public XSBCertificateDoesNotExistException() {
    super();
  }
 
  public XSBCertificateDoesNotExistException(String reason) {
    super(reason);
  }

  public XSBCertificateDoesNotExistException(String reason, Throwable cause) {

    super(reason, cause);
  }
}
