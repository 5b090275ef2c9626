/*
 * Abstract base that every exception here extends; it forwards a reason, a cause, or both to
 * XSBException.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * NetappException
 */
public abstract class NetappException extends XSBException {

    private static final long serialVersionUID = 2133557798783455622L;

    public NetappException(String reason) {
        super(reason);
    }

    public NetappException(Throwable throwable) {
        // Reads the cause's message first, so passing null throws NullPointerException before the
        // superclass constructor runs.
        super(throwable.getMessage(), throwable);
    }

    public NetappException(String msg, Throwable throwable) {

        super(msg, throwable);
    }
}
