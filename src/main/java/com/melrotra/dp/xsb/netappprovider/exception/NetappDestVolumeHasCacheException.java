/*
 * NetappException subtype whose message is the class name by default, or taken from the Throwable
 * it wraps.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestVolumeHasCacheException extends NetappException {

private static final long serialVersionUID = -4000499108252644252L;

public NetappDestVolumeHasCacheException() { super(NetappDestVolumeHasCacheException.class.getName()); }

public NetappDestVolumeHasCacheException(Throwable ex) {
        super(ex);
        }
        }
