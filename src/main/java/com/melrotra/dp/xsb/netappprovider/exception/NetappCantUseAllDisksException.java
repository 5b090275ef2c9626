/*
 * NetappException subtype whose message is either its class name or the wrapped cause's message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappCantUseAllDisksException extends NetappException {

private static final long serialVersionUID = 118828518800887285L;

public NetappCantUseAllDisksException() { super(NetappCantUseAllDisksException.class.getName()); }

public NetappCantUseAllDisksException(Throwable ex) {super(ex); }
}
