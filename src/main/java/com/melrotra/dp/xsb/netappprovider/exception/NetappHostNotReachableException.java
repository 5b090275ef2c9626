/*
 * NetappException subtype that, built with no arguments, carries its fully qualified class name as
 * message, or else wraps a cause and its message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

/**
 * NetappHostNotReachableException
 */
public class NetappHostNotReachableException extends NetappException {

        private static final long serialVersionUID = 5060930384395654710L;

public NetappHostNotReachableException() { super(NetappHostNotReachableException.class.getName()); }

public NetappHostNotReachableException(Throwable ex) {
        super(ex);
        }
        }
