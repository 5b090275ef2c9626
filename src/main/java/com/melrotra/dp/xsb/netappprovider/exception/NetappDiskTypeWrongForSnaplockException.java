/*
 * NetappException subtype built bare with its fully qualified class name as message, or around a
 * Throwable whose message it reuses.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDiskTypeWrongForSnaplockException extends NetappException {

private static final long serialVersionUID = -4640831964928309574L;

public NetappDiskTypeWrongForSnaplockException() { super(NetappDiskTypeWrongForSnaplockException.class.getName()); }

public NetappDiskTypeWrongForSnaplockException(Throwable ex) {
        super(ex);
        }
        }
