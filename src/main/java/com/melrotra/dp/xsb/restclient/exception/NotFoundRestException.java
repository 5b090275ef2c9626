/*
 * Unchecked exception that keeps the HttpStatus it is built with and uses that status's text as
 * its message, so a null status fails in the constructor.
 */
package com.melrotra.dp.xsb.restclient.exception;

import org.springframework.http.HttpStatus;

/**
 * The remote side answered 404 Not Found.
 */
public class NotFoundRestException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final HttpStatus status;

	public NotFoundRestException(HttpStatus status) {
		super(status.toString());
		this.status = status;
	}

	public HttpStatus getStatus() {
		return status;
	}
}
