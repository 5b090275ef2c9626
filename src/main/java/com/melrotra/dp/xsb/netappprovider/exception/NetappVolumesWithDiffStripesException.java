/*
 * NetappException subtype; the default constructor passes the fully qualified class name to the
 * parent, and the cause constructor forwards only that cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappVolumesWithDiffStripesException extends NetappException {

	private static final long serialVersionUID = -8181102302236563834L;

	public NetappVolumesWithDiffStripesException() {
		super(NetappVolumesWithDiffStripesException.class.getName());
	}

	public NetappVolumesWithDiffStripesException(Throwable cause) {
		super(cause);
	}

}
