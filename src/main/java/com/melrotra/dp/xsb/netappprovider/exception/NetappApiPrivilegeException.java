/*
 * NetappException subtype; created bare it carries its class name as message, created from a cause
 * it copies that message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappApiPrivilegeException extends NetappException {

private static final long serialVersionUID = 6886914012540840634L;

public NetappApiPrivilegeException() { super(NetappApiPrivilegeException.class.getName()); }

public NetappApiPrivilegeException(Throwable ex) {
        super(ex);
        }
        }
