/*
 * NetappException subtype carrying either its class name as message or a wrapped cause together
 * with that cause's message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestIsVolumeCloneException extends NetappException {

        private static final long serialVersionUID = 1073741927330443708L;

public NetappDestIsVolumeCloneException() { super(NetappDestIsVolumeCloneException.class.getName()); }

public NetappDestIsVolumeCloneException(Throwable ex) {
        super(ex);
        }
        }
