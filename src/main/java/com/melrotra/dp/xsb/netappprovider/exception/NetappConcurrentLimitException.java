/*
 * NetappException subtype; thrown bare it names its own class as message, or it wraps a cause and
 * reuses its message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappConcurrentLimitException extends NetappException {

private static final long serialVersionUID = 988552697130592719L;

public NetappConcurrentLimitException() { super(NetappConcurrentLimitException.class.getName()); }

public NetappConcurrentLimitException(Throwable ex) {
        super(ex);
        }
        }
