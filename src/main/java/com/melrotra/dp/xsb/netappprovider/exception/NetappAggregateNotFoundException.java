/*
 * NetappException subtype that either reports its class name as the message or wraps a Throwable
 * and borrows its message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappAggregateNotFoundException extends NetappException {

private static final long serialVersionUID = -1881562008073131258L;

public NetappAggregateNotFoundException() { super(NetappAggregateNotFoundException.class.getName()); }

public NetappAggregateNotFoundException(Throwable ex) {
        super(ex);
        }
        }
