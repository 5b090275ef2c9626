/*
 * NetappException subtype; the default constructor sets the class name as message, and the cause
 * constructor keeps the cause with its message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappCifsNotConfiguredException extends NetappException {

private static final long serialVersionUID = 4066520381718290412L;

public NetappCifsNotConfiguredException() { super(NetappCifsNotConfiguredException.class.getName()); }

public NetappCifsNotConfiguredException(Throwable ex) {
        super(ex);
        }
        }
