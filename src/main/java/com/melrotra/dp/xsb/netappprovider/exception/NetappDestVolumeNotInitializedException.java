/*
 * NetappException subtype that sets the fully qualified class name as message, or wraps a cause
 * and takes over its message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestVolumeNotInitializedException extends NetappException {

private static final long serialVersionUID = 5789812853568408808L;

public NetappDestVolumeNotInitializedException() { super(NetappDestVolumeNotInitializedException.class.getName()); }

public NetappDestVolumeNotInitializedException(Throwable ex) {
        super(ex);
        }
        }
