package com.melrotra.dp.xsb.commons;

/**
 * To be thrown when any plugin is not found.
 *
 */

public class XSBPluginNotFoundException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * Extends XSBException directly, so a catch of XSBNotFoundException does not catch it.
	 */
	public XSBPluginNotFoundException() {
	}
	
	public XSBPluginNotFoundException(String message) {
		super(message);
	}
	
	public XSBPluginNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}	
}
