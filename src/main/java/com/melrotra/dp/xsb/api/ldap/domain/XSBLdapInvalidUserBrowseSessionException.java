/*
 * Extends XSBLdapControllerException without adding fields or logic; the no-argument, reason, and
 * reason-with-cause constructors simply forward to the matching superclass constructors.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

public class XSBLdapInvalidUserBrowseSessionException extends XSBLdapControllerException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapInvalidUserBrowseSessionException()
    {
        super();
    }

    public XSBLdapInvalidUserBrowseSessionException( String reason )
    {
        super( reason );
    }

    public XSBLdapInvalidUserBrowseSessionException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
