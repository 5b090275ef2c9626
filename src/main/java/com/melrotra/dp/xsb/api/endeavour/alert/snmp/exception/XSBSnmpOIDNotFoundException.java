package com.melrotra.dp.xsb.api.endeavour.alert.snmp.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * To exclusively wrap the exception happen in case of OID not found in the Management Information Base.
 *
 *
 */
public class XSBSnmpOIDNotFoundException extends XSBException
{
    /**
     * Fixed so that serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = -1268298194275066086L;

    /**
     * Raised when an OID cannot be found in the Management Information Base, kept apart from other
     * SNMP errors.
     */
    public XSBSnmpOIDNotFoundException()
    {
    }

    public XSBSnmpOIDNotFoundException( String message )
    {
        super( message );
    }

    public XSBSnmpOIDNotFoundException( String message, Throwable e )
    {
        super( message, e );
    }

}
