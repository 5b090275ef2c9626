package com.melrotra.dp.xsb.emcvnxprovider.exception;

/**
 * Stands in for the VNX unified storage provider library's exception (which does not ship with this
 * back end) for a system that cannot be reached or that refuses the login.
 */
public class EMCVNXConnectionException extends RuntimeException {

	public EMCVNXConnectionException(String message) {
		super(message);
	}
}
