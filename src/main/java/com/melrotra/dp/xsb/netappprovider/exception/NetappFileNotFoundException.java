/*
 * NetappException subtype; bare it uses its class name as message, with a cause it reuses that
 * cause's message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappFileNotFoundException extends NetappException {

private static final long serialVersionUID = 7627737769233956517L;

public NetappFileNotFoundException() { super(NetappFileNotFoundException.class.getName()); }

public NetappFileNotFoundException(Throwable ex) {
        super(ex);
        }
        }
