/*
 * Adds no behavior beyond its type: the three constructors hand an empty call, a reason, or a
 * reason and cause to XSBLdapControllerException.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapGroupExistException extends XSBLdapControllerException {
    private static final long serialVersionUID = 1L;

    public XSBLdapGroupExistException() {
        super();
    }

    public XSBLdapGroupExistException(String reason) {
        super(reason);
    }

    public XSBLdapGroupExistException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
