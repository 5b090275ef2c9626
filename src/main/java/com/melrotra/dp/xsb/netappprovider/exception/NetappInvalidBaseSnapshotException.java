/*
 * NetappException subtype whose message is the fully qualified class name, or the message of a
 * wrapped cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappInvalidBaseSnapshotException  extends NetappException {

private static final long serialVersionUID = 1268173764321457678L;

public NetappInvalidBaseSnapshotException() { super(NetappInvalidBaseSnapshotException.class.getName()); }

public NetappInvalidBaseSnapshotException(Throwable ex) {
        super(ex);
        }
        }
