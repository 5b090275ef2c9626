/*
 * Separate XSBException subtype for an invalid user RDN, so callers can catch it apart from other
 * failures.
 */
package com.melrotra.dp.xsb.service.productconfig;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLDAPInvalidUserRDNException extends XSBException {
    
	private static final long serialVersionUID = 1L;

	public XSBLDAPInvalidUserRDNException() {
        super();
    }
	public XSBLDAPInvalidUserRDNException(String message) {
        super(message);
    }
}
