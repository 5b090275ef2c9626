/*
 * NetappException subtype built either bare, with its class name as message, or around a cause
 * whose message it reuses.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

/**
 * NetappAPINotFoundException
 */
public class NetappAPINotFoundException extends NetappException {

        private static final long serialVersionUID = 4751806948679477423L;

public NetappAPINotFoundException() { super(NetappAPINotFoundException.class.getName()); }

public NetappAPINotFoundException(Throwable ex) {
        super(ex);
        }

        }
