/*
 * Distinct exception type under XSBLdapControllerException with no fields of its own; each of the
 * three constructors passes its arguments through to the parent.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapUserDoesNotExistException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapUserDoesNotExistException()
    {
        super();
    }

    public XSBLdapUserDoesNotExistException( String reason )
    {
        super( reason );
    }

    public XSBLdapUserDoesNotExistException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
