package com.melrotra.dp.xsb.restclient.exception;

/**
 * A REST client was asked for a URL that is not a full http(s) URL.
 */
public class InvalidUrlRestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidUrlRestException(String url) {
		super("Invalid URL: " + url);
	}
}
