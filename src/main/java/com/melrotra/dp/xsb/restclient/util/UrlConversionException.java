/*
 * Checked exception thrown by LocalhostUrl and HttpUtil.convertToLocalhostUrl when a URL cannot be
 * turned into a localhost URL.
 */
package com.melrotra.dp.xsb.restclient.util;

/**
 * Thrown when the localhost URL could not be created
 */
public class UrlConversionException extends Exception {
	private static final long serialVersionUID = 2433539011846027142L;

	public UrlConversionException(String message) {
		super(message);
	}

    public UrlConversionException(Throwable cause) {
        // Takes the cause's message as its own.
        super(cause.getMessage(), cause);
    }

    public UrlConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
