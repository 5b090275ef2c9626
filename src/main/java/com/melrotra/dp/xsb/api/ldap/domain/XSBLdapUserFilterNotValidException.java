/*
 * Extends XSBLdapControllerException purely by type, holding no state; the empty, reason, and
 * reason-with-cause constructors all forward straight to the superclass.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapUserFilterNotValidException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapUserFilterNotValidException()
    {
        super();
    }

    public XSBLdapUserFilterNotValidException( String reason )
    {
        super( reason );
    }

    public XSBLdapUserFilterNotValidException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
