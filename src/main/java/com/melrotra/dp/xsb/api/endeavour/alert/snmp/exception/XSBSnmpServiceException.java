/*
 * Signals SNMP service errors as an XSBException, offering no-argument, message, and
 * message-with-cause constructors that pass straight to the superclass.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.snmp.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBSnmpServiceException extends XSBException
{

    private static final long serialVersionUID = 6425526407614358335L;

    public XSBSnmpServiceException()
    {
    }

    public XSBSnmpServiceException( String message )
    {
        super( message );
    }

    public XSBSnmpServiceException( String message, Throwable e )
    {
        super( message, e );
    }

}
