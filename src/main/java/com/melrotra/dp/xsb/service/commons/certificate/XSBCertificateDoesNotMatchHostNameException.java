/*
 * Distinct XSBException subtype so callers can catch this case on its own; it adds no state, and
 * its constructors forward nothing, a reason, or a reason and cause.
 */
package com.melrotra.dp.xsb.service.commons.certificate;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBCertificateDoesNotMatchHostNameException  extends XSBException {
    private static final long serialVersionUID = 1L;

    
    
    
    
    public XSBCertificateDoesNotMatchHostNameException() {
	  super();
	}
	 
	  public XSBCertificateDoesNotMatchHostNameException(String reason) {
	    super(reason);
	  }

	  public XSBCertificateDoesNotMatchHostNameException(String reason, Throwable cause) {

	    super(reason, cause);
	  }
}
