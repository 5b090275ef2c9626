package com.melrotra.dp.xsb.cloud.types;

/**
 * Stands in for the cloud provider library's failure to sign in to a cloud, which does not ship with this back
 * end.
 */
public class CloudAuthException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CloudAuthException(String message) {
		super(message);
	}
}
