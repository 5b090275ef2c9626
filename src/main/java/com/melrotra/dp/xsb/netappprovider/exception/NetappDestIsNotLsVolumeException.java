/*
 * NetappException subtype with a class-name message when built bare, or a wrapped cause supplying
 * the message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestIsNotLsVolumeException extends NetappException {

        private static final long serialVersionUID = 4572354548101550879L;

public NetappDestIsNotLsVolumeException() { super(NetappDestIsNotLsVolumeException.class.getName()); }

public NetappDestIsNotLsVolumeException(Throwable ex) {
        super(ex);
        }
        }
