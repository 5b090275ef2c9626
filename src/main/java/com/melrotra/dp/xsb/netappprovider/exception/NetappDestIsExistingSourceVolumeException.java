/*
 * NetappException subtype whose bare form reports the class name, while the cause form wraps a
 * Throwable and copies its message text.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestIsExistingSourceVolumeException extends NetappException {

        private static final long serialVersionUID = -642467147656102611L;

public NetappDestIsExistingSourceVolumeException() { super(NetappDestIsExistingSourceVolumeException.class.getName()); }

public NetappDestIsExistingSourceVolumeException(Throwable ex) {
        super(ex);
        }
        }
