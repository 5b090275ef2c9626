package com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * XSB throws this exception when a query session has expired
 *
 */
public class XSBQuerySessionExpired extends XSBException {

	/**
	 * Keep fixed unless the serialized form changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	public XSBQuerySessionExpired(){
		super();
	}
	
	public XSBQuerySessionExpired(String reason) {
		super(reason);
	}
	
	public XSBQuerySessionExpired(String reason, Throwable cause){
		super(reason, cause);
	}
}
