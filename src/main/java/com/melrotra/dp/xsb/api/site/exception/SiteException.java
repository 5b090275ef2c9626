/*
 * Abstract base for the site exceptions in this package, which extend it and forward their
 * messages and causes through these constructors to XSBException.
 */
package com.melrotra.dp.xsb.api.site.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Being abstract, it is only ever thrown as one of its concrete subclasses.
 */
public abstract class SiteException extends XSBException {

    private static final long serialVersionUID = 1L;

    public SiteException() {
        super();
    }

    public SiteException(String reason) {
        super(reason);
    }

    /**
     * The message is taken from the cause, so a null cause throws here.
     */
    public SiteException( Throwable cause ) {
        super( cause.getMessage(), cause );
    }

    public SiteException(String msg, Throwable cause) {
        super( msg, cause );
    }

}
