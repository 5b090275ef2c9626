package com.melrotra.dp.xsb.commons;

/**
 * To be thrown when host header is not resolvable to a hostname or Ip address.
 *
 */
public class XSBUnknownAddressHostHeaderException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Has only message constructors, so no cause can be attached through them.
	 */
	public XSBUnknownAddressHostHeaderException() {
	}
	
	public XSBUnknownAddressHostHeaderException(String message) {
		super(message);
	}
}
