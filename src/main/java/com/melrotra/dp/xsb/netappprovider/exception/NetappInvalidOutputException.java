/*
 * NetappException subtype with a class-name message by default, or a wrapped cause whose message
 * becomes this exception's message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

/**
 * NetappInvalidOutputException
 */
public class NetappInvalidOutputException extends NetappException {

        private static final long serialVersionUID = -7592976828694238841L;

public NetappInvalidOutputException() { super(NetappInvalidOutputException.class.getName()); }

public NetappInvalidOutputException(Throwable ex) {
        super(ex);
        }
        }
