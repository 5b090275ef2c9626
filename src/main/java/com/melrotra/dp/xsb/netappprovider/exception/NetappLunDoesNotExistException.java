/*
 * NetappException subtype with three constructors: bare, wrapping a cause, or taking one String
 * value.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappLunDoesNotExistException extends NetappException {

    private static final long serialVersionUID = 4612393521255041609L;

    public NetappLunDoesNotExistException() {
        super(NetappLunDoesNotExistException.class.getName());
    }

    public NetappLunDoesNotExistException(Throwable ex) {
        super(ex);
    }

    /**
     * The message stays the class name; the given value is passed to setParams inside a
     * one-element array, so a null value becomes a single null entry.
     */
    public NetappLunDoesNotExistException(String param) {
        super(NetappLunDoesNotExistException.class.getName());
        String[] params = { param };
        setParams(params);
    }
}
