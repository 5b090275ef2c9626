package com.melrotra.dp.xsb.commons;

/**
 * To be thrown when SSL is not supported (typically, that means library errors / configuration problems).
 */
public class XSBSSLNotSupportedException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * Neither this nor XSBNoSSLNotSupportedException extends the other, so each must be caught
	 * separately.
	 */
	public XSBSSLNotSupportedException() {
	}
	
	public XSBSSLNotSupportedException(String message) {
		super(message);
	}
	
	public XSBSSLNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}
}
