/*
 * NetappException subtype; constructed bare it uses the fully qualified class name as message,
 * otherwise it wraps the cause and its message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestIsNotLocalVolumeException extends NetappException {

        private static final long serialVersionUID = -5670525715361970805L;

public NetappDestIsNotLocalVolumeException() { super(NetappDestIsNotLocalVolumeException.class.getName()); }

public NetappDestIsNotLocalVolumeException(Throwable ex) {
        super(ex);
        }
        }
