/*
 * NetappException subtype giving either its class name or a wrapped cause's message as the
 * exception text.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappClusteredException extends NetappException {

private static final long serialVersionUID = -712912720595512143L;

public NetappClusteredException() { super(NetappClusteredException.class.getName()); }

public NetappClusteredException(Throwable ex) {
        super(ex);
        }
        }
