package com.melrotra.dp.xsb.api.endeavour.alert.snmp.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * This class to used to wrap the all entire snmp agent related exceptions.
 *
 */
public class XSBSnmpAgentException extends XSBException
{

    /**
     * Fixed so that serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 8355528313242067303L;

    /**
     * Wraps SNMP agent failures so callers can catch them as one type.
     */
    public XSBSnmpAgentException()
    {
    }

    public XSBSnmpAgentException( String message )
    {
        super( message );
    }

    public XSBSnmpAgentException( String message, Throwable e )
    {
        super( message, e );
    }

}
