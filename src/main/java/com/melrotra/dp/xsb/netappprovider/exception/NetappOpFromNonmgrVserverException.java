/*
 * NetappException for an operation from a Nonmgr vserver; the bare constructor passes its fully
 * qualified class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappOpFromNonmgrVserverException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappOpFromNonmgrVserverException() {
		super(NetappOpFromNonmgrVserverException.class.getName());
	}

	public NetappOpFromNonmgrVserverException(Throwable cause) {
		super(cause);
	}

}
