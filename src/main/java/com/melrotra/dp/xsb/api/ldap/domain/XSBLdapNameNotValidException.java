/*
 * Marker subtype of XSBLdapControllerException whose three constructors pass nothing, a reason, or
 * a reason and cause straight to the parent class.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapNameNotValidException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapNameNotValidException()
    {
        super();
    }

    public XSBLdapNameNotValidException( String reason )
    {
        super( reason );
    }

    public XSBLdapNameNotValidException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
