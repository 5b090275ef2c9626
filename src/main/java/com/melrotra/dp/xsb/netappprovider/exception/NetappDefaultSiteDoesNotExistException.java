/*
 * NetappException subtype that, unlike its siblings, has no default message: callers must supply
 * the reason text, optionally with a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDefaultSiteDoesNotExistException extends NetappException {
    private static final long serialVersionUID = -5859648241220511939L;

    public NetappDefaultSiteDoesNotExistException(String reason) {
        super(reason);
    }
    
    public NetappDefaultSiteDoesNotExistException(String reason, Throwable th) {
        super(reason, th);
    }
}
