/*
 * NetappException subtype whose no-argument form reports the fully qualified class name, and whose
 * other form wraps a cause with its message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestIsStripedVolumeException extends NetappException {

        private static final long serialVersionUID = -5843563697002539381L;

public NetappDestIsStripedVolumeException() { super(NetappDestIsStripedVolumeException.class.getName()); }

public NetappDestIsStripedVolumeException(Throwable ex) {
        super(ex);
        }
        }
