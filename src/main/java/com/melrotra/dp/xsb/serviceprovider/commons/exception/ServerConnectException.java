/*
 * Carries a server-connection failure message up to the XSBException base; three of the four
 * constructors also set a params array of details.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when the server is not accessible.
 * 
 * 
 */
public class ServerConnectException extends XSBException {

    private static final long serialVersionUID = 2295560807418087200L;

    public ServerConnectException(String message) {
        super(message);
        setParams(new String[]{message});
    }

    /**
     * Sets no params, unlike the other constructors.
     */
    public ServerConnectException(String message, Throwable th) {
        super(message, th);
    }
    
    public ServerConnectException(String message, String port, String reason) {
        super(message);
        setParams(new String[]{message, port, reason});
    }

    public ServerConnectException(String message, String host, String port, String reason) {
        super(message);
        // Params hold host, port and reason only; the message is not among them, unlike the
        // three-argument form.
        setParams(new String[]{host, port, reason});
        
    }

}
