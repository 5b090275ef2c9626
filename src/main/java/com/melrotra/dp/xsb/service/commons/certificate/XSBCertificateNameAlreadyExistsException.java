/*
 * Separate XSBException subtype carrying no extra fields; each of its three constructors hands its
 * arguments, if any, straight to the XSBException constructor.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBCertificateNameAlreadyExistsException extends XSBException {
    
    private static final long serialVersionUID = 1L;

    public XSBCertificateNameAlreadyExistsException() {
    super();
  }
 
  public XSBCertificateNameAlreadyExistsException(String reason) {
    super(reason);
  }

  public XSBCertificateNameAlreadyExistsException(String reason, Throwable cause) {

    super(reason, cause);
  }

}
