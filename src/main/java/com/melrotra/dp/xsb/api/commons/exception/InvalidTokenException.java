/*
 * XSBException subtype holding a token id fixed at construction; it passes no message to
 * XSBException.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class InvalidTokenException extends XSBException {

	private static final long serialVersionUID = 1L;

	private final String tokenId;

	public InvalidTokenException(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getTokenId() {
		return tokenId;
	}

}
