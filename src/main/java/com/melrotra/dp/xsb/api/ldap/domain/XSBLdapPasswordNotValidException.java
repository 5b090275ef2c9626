/*
 * Carries only its type: it extends XSBLdapControllerException, keeps no state, and each
 * constructor forwards its reason and optional cause upward unchanged.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapPasswordNotValidException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapPasswordNotValidException()
    {
        super();
    }

    public XSBLdapPasswordNotValidException( String reason )
    {
        super( reason );
    }

    public XSBLdapPasswordNotValidException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
