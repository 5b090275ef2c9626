/*
 * Common base that the other LDAP exceptions here extend; each constructor passes its optional
 * reason and cause unchanged to XSBException and adds no state.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLdapControllerException extends XSBException
{
    private static final long serialVersionUID = 1L;

    public XSBLdapControllerException()
    {
        super();
    }

    public XSBLdapControllerException( String reason )
    {
        super( reason );
    }

    public XSBLdapControllerException( String reason, Throwable cause )
    {
        super(reason, cause);
    }
}
