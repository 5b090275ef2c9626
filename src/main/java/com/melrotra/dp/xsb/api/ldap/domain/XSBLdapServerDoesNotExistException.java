/*
 * Subclass of XSBLdapControllerException with no added state, letting handlers tell this case
 * apart by type; its constructors all delegate directly to the superclass.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapServerDoesNotExistException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapServerDoesNotExistException()
    {
        super();
    }

    public XSBLdapServerDoesNotExistException( String reason )
    {
        super( reason );
    }

    public XSBLdapServerDoesNotExistException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
