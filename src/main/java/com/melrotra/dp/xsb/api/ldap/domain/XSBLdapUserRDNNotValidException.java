/*
 * Subtype of XSBLdapControllerException with no extra fields; each constructor hands its reason
 * and optional cause unchanged to the parent class.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapUserRDNNotValidException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapUserRDNNotValidException()
    {
        super();
    }

    public XSBLdapUserRDNNotValidException( String reason )
    {
        super( reason );
    }

    public XSBLdapUserRDNNotValidException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
