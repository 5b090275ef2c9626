/*
 * NetappException subtype; the message is its class name by default, or the message of the
 * Throwable it wraps.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestIsLsVolumeException extends NetappException {

        private static final long serialVersionUID = -1788400036135682177L;

public NetappDestIsLsVolumeException() { super(NetappDestIsLsVolumeException.class.getName()); }

public NetappDestIsLsVolumeException(Throwable ex) {
        super(ex);
        }
        }
