/*
 * Exception in the site exception family; each constructor hands its message and cause straight to
 * the parent.
 */
package com.melrotra.dp.xsb.api.site.exception;

public class SiteDeleteDefaultException extends SiteException {

    private static final long serialVersionUID = 101029461588988718L;

    public SiteDeleteDefaultException(String reason) {
        super(reason);
    }

    /**
     * Reuses the cause's own message, so a null cause fails before super runs.
     */
    public SiteDeleteDefaultException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public SiteDeleteDefaultException(String msg, Throwable cause) {
        super( msg, cause );
    }
}
