/*
 * NetappException subtype whose no-argument form uses its own class name as the message, or wraps
 * a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappAPIErrorException extends NetappException {

private static final long serialVersionUID = 6876673335773070322L;

public NetappAPIErrorException() { super(NetappAPIErrorException.class.getName()); }

public NetappAPIErrorException(Throwable ex) {
        super(ex);
    }
}
