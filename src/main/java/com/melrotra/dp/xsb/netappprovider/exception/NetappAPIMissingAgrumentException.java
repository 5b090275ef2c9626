/*
 * NetappException subtype; the no-argument constructor uses the class name as text, the other
 * keeps the cause and its message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappAPIMissingAgrumentException extends NetappException {

private static final long serialVersionUID = -3186451913434137758L;

public NetappAPIMissingAgrumentException() { super(NetappAPIMissingAgrumentException.class.getName()); }

public NetappAPIMissingAgrumentException(Throwable ex) {
        super(ex);
        }
        }
