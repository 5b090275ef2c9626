/*
 * A password-expired exception that also carries a minimum password length. Every constructor
 * requires that number and stores it through setMinPasswordLength, while message and cause go to
 * XSBPasswordExpiredException.
 */
package com.melrotra.dp.xsb.api.endeavour.session.exception;

import com.melrotra.dp.xsb.commons.XSBPasswordExpiredException;

public class XSBSessionPasswordExpiredException extends XSBPasswordExpiredException {
	private static final long serialVersionUID = 1L;
	
	private int minPasswordLength;
	
	public XSBSessionPasswordExpiredException(int minPasswordLength) {
		setMinPasswordLength(minPasswordLength);
	}
	
	public XSBSessionPasswordExpiredException(String message, int minPasswordLength) {
		super(message);
		setMinPasswordLength(minPasswordLength);
	}
	
	public XSBSessionPasswordExpiredException(String message, Throwable cause, int minPasswordLength) {
		super(message, cause);
		setMinPasswordLength(minPasswordLength);
	}
	
	/**
	 * Public, so the stored length can be changed after construction; no range check is applied to
	 * the value.
	 */
	public void setMinPasswordLength(int minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}
	
	public int getMinPasswordLength() {
		return minPasswordLength;
	}
}
