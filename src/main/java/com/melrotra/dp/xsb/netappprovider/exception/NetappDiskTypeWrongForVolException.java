/*
 * NetappException subtype; its default message is the class name, and a wrapped cause supplies the
 * message otherwise.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappDiskTypeWrongForVolException extends NetappException {

private static final long serialVersionUID = -5439623243683393858L;

public NetappDiskTypeWrongForVolException() { super(NetappDiskTypeWrongForVolException.class.getName()); }

public NetappDiskTypeWrongForVolException(Throwable ex) {
        super(ex);
        }
        }
