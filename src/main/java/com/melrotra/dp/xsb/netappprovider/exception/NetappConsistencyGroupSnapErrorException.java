/*
 * NetappException subtype; one constructor wraps a cause and reuses its message, the other sets
 * the fully qualified class name as message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappConsistencyGroupSnapErrorException extends NetappException {


    private static final long serialVersionUID = -6835825690021423833L;

    public NetappConsistencyGroupSnapErrorException(Throwable ex) {
        super(ex);
    }

    public NetappConsistencyGroupSnapErrorException() {
        super(NetappConsistencyGroupSnapErrorException.class.getName()); }

}
