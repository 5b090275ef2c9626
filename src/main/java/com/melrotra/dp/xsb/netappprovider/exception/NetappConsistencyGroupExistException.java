/*
 * NetappException subtype wrapping a cause with that cause's message, or, when no arguments are
 * given, using its fully qualified class name.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappConsistencyGroupExistException extends NetappException {


    private static final long serialVersionUID = -425387883172628406L;

    public NetappConsistencyGroupExistException(Throwable ex) {
        super(ex);
    }

    public NetappConsistencyGroupExistException() {
        super(NetappConsistencyGroupExistException.class.getName()); }
}
