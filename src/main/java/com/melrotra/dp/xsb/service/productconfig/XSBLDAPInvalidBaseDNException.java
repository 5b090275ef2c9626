/*
 * XSBException subtype for an invalid LDAP base DN, adding no state and passing any message to the
 * parent.
 */
package com.melrotra.dp.xsb.service.productconfig;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLDAPInvalidBaseDNException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBLDAPInvalidBaseDNException() {
		super();
	}

	public XSBLDAPInvalidBaseDNException(String message) {
		super(message);
	}

}
