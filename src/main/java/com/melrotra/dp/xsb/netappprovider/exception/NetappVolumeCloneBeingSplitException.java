/*
 * A NetappException subtype whose default message is its fully qualified class name; the second
 * constructor passes an underlying Throwable to NetappException.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeCloneBeingSplitException extends NetappException {

	private static final long serialVersionUID = -9086953272591748101L;

	public NetappVolumeCloneBeingSplitException() {
		super(NetappVolumeCloneBeingSplitException.class.getName());
	}

	public NetappVolumeCloneBeingSplitException(Throwable ex) {
		super(ex);
	}

}
