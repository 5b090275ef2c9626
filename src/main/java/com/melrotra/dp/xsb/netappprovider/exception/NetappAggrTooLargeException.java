/*
 * NetappException subtype; its default message is the fully qualified class name, and the cause
 * form reuses that cause's message.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

        public class NetappAggrTooLargeException extends NetappException {

private static final long serialVersionUID = 1730927753768134560L;

public NetappAggrTooLargeException() { super(NetappAggrTooLargeException.class.getName()); }

public NetappAggrTooLargeException(Throwable ex) {
        super(ex);
        }
        }
