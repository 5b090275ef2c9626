/*
 * XSBException subtype for a rejected LDAP object type; it adds no fields and hands its message to
 * the parent.
 */
package com.melrotra.dp.xsb.service.productconfig;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLDAPInvalidLDAPObjectType extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBLDAPInvalidLDAPObjectType() {
		super();
	}

	public XSBLDAPInvalidLDAPObjectType(String message) {
		super(message);
	}

}
