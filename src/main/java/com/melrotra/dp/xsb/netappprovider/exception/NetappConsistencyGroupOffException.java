/*
 * NetappException subtype; given a Throwable it keeps it and its message, and given nothing it
 * uses its own class name as message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappConsistencyGroupOffException extends NetappException {


    private static final long serialVersionUID = -8110381102581379890L;

    public NetappConsistencyGroupOffException(Throwable ex) {
        super(ex);
    }

    public NetappConsistencyGroupOffException() {
        super(NetappConsistencyGroupOffException.class.getName()); }

}
