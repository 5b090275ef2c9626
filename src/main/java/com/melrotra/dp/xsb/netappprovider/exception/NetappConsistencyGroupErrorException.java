/*
 * NetappException subtype; the cause constructor reuses that cause's message, and the no-argument
 * constructor falls back to the fully qualified class name.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappConsistencyGroupErrorException extends NetappException {


    private static final long serialVersionUID = 5513942148646864628L;

    public NetappConsistencyGroupErrorException(Throwable ex) {
        super(ex);
    }

    public NetappConsistencyGroupErrorException() {
        super(NetappConsistencyGroupErrorException.class.getName()); }

}
