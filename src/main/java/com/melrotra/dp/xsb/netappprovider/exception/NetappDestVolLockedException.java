/*
 * NetappException subtype; bare it names its class as message, with a cause it reuses that
 * message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestVolLockedException extends NetappException {

private static final long serialVersionUID = -3364401625225714760L;

public NetappDestVolLockedException() { super(NetappDestVolLockedException.class.getName()); }

public NetappDestVolLockedException(Throwable ex) {
        super(ex);
        }
        }
