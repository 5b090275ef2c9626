/*
 * NetappException subtype with two forms: a bare one whose message is the class name, and one
 * wrapping a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappAnotherOpActiveException extends NetappException {

private static final long serialVersionUID = 9196691272540451401L;

public NetappAnotherOpActiveException() { super(NetappAnotherOpActiveException.class.getName()); }

public NetappAnotherOpActiveException(Throwable ex) {
        super(ex);
        }
        }
