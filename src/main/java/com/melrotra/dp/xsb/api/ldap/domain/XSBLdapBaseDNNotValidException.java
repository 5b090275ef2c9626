/*
 * Subtype of XSBLdapControllerException that adds no state; its constructors forward nothing, a
 * reason, or a reason with a cause to the superclass.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapBaseDNNotValidException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapBaseDNNotValidException()
    {
        super();
    }

    public XSBLdapBaseDNNotValidException( String reason )
    {
        super( reason );
    }

    public XSBLdapBaseDNNotValidException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
