/*
 * NetappException subtype; the default message is the class name, and a wrapped Throwable lends
 * its own message instead.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestIsRwVolumeException extends NetappException {

        private static final long serialVersionUID = -8651003201708907408L;

public NetappDestIsRwVolumeException() { super(NetappDestIsRwVolumeException.class.getName()); }

public NetappDestIsRwVolumeException(Throwable ex) {
        super(ex);
        }
        }
