/*
 * NetappException subtype; without arguments the message is the class name, and with a cause it
 * takes that cause's message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestIsCacheVolumeException extends NetappException {

        private static final long serialVersionUID = -2802601084247431414L;

public NetappDestIsCacheVolumeException() { super(NetappDestIsCacheVolumeException.class.getName()); }

public NetappDestIsCacheVolumeException(Throwable ex) {
        super(ex);
        }
        }
