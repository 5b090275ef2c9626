/*
 * Catchable by its own type, this XSBLdapControllerException subclass carries no fields, and each
 * of its three constructors just delegates to the parent.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapBindDNNotValidException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapBindDNNotValidException()
    {
        super();
    }

    public XSBLdapBindDNNotValidException( String reason )
    {
        super( reason );
    }

    public XSBLdapBindDNNotValidException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
