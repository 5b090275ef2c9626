package com.melrotra.dp.xsb.emcvnxprovider.exception;

/**
 * Stands in for the VNX unified storage provider library's exception (which does not ship with this
 * back end) for a LUN the system does not resize.
 */
public class EMCVNXLunResizeException extends Exception {

	public EMCVNXLunResizeException(String message) {
		super(message);
	}
}
