/*
 * Distinct XSBLdapControllerException subtype with no extra state; callers can catch it by type,
 * and every constructor delegates its arguments straight to the superclass.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapHostAddressNotValidException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapHostAddressNotValidException()
    {
        super();
    }

    public XSBLdapHostAddressNotValidException( String reason )
    {
        super( reason );
    }

    public XSBLdapHostAddressNotValidException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
