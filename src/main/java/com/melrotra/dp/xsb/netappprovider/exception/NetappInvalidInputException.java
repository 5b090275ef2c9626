/*
 * NetappException subtype; created bare it reports its own class name, created from a Throwable it
 * keeps that cause and its message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

/**
 * NetappInvalidInputException
 */
public class NetappInvalidInputException extends NetappException {

        private static final long serialVersionUID = 7329647527762706087L;

public NetappInvalidInputException() { super(NetappInvalidInputException.class.getName()); }

public NetappInvalidInputException(Throwable ex) {
        super(ex);
        }
        }
