/*
 * Carries no state of its own; only the implicit no-argument constructor exists.
 */
package com.melrotra.dp.xsb.api.security.domain;

public class XSBPasswordTooLongException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;
}
