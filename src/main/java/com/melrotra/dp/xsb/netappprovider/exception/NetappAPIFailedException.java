/*
 * NetappException subtype; without arguments its message is the class name, otherwise it copies a
 * given cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappAPIFailedException extends NetappException {

private static final long serialVersionUID = -2952321664947557967L;

public NetappAPIFailedException() { super(NetappAPIFailedException.class.getName()); }

public NetappAPIFailedException(Throwable ex) {
        super(ex);
        }
        }
