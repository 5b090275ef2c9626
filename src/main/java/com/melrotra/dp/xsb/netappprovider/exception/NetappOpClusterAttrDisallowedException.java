/*
 * NetappException for the op-cluster-attr-disallowed case; the bare constructor passes its fully
 * qualified class name up, the other wraps a cause.
 */
package com.melrotra.dp.xsb.netappprovider.exception;

public class NetappOpClusterAttrDisallowedException extends NetappException {

	private static final long serialVersionUID = 1L;

	public NetappOpClusterAttrDisallowedException() {
		super(NetappOpClusterAttrDisallowedException.class.getName());
	}

	public NetappOpClusterAttrDisallowedException(Throwable cause) {
		super(cause);
	}

}
