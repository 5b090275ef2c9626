/*
 * NetappException subtype; the no-argument form uses the class name as text, the cause form copies
 * the cause's message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestVolumeNotEmptyException extends NetappException {

private static final long serialVersionUID = -4200626141704661970L;

public NetappDestVolumeNotEmptyException() { super(NetappDestVolumeNotEmptyException.class.getName()); }

public NetappDestVolumeNotEmptyException(Throwable ex) {
        super(ex);
        }
        }
