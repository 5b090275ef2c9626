/*
 * NetappException subtype built either with its fully qualified class name as message or around a
 * cause whose message it inherits.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDestIsExistingDestVolumeException extends NetappException {

        private static final long serialVersionUID = 6279372902206039007L;

public NetappDestIsExistingDestVolumeException() { super(NetappDestIsExistingDestVolumeException.class.getName()); }

public NetappDestIsExistingDestVolumeException(Throwable ex) {
        super(ex);
        }
        }
