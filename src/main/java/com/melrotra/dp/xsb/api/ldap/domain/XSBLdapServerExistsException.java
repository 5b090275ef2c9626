/*
 * Adds nothing to XSBLdapControllerException except its own type; the constructors relay no
 * arguments, a reason, or a reason and cause.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapServerExistsException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapServerExistsException()
    {
        super();
    }

    public XSBLdapServerExistsException( String reason )
    {
        super( reason );
    }

    public XSBLdapServerExistsException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
