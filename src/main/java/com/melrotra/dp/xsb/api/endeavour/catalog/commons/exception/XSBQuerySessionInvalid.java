package com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * XSB throws this exception when a query session is invalid
 *
 */
public class XSBQuerySessionInvalid extends XSBException {

	/**
	 * Only the implicit no-argument constructor exists, so no message or cause can be attached.
	 */
	private static final long serialVersionUID = 1L;
}
