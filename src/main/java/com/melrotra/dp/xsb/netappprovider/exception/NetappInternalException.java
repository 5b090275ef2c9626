/*
 * NetappException subtype; the default message is the class name, and the cause form copies the
 * wrapped message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappInternalException extends NetappException {

        private static final long serialVersionUID = -1238671169524515769L;

public NetappInternalException() { super(NetappInternalException.class.getName()); }

public NetappInternalException(Throwable ex) {
        super(ex);
        }
        }
