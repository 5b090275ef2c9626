/*
 * A NetappException subtype: built with no arguments, it carries its fully qualified class name as
 * the message; built with a Throwable, it forwards that cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumeCIFSTerminateException extends NetappException {

	private static final long serialVersionUID = 2993439654924621095L;

	public NetappVolumeCIFSTerminateException() {
		super(NetappVolumeCIFSTerminateException.class.getName());
	}

	public NetappVolumeCIFSTerminateException(Throwable ex) {
		super(ex);
	}

}
