/*
 * Exception carrying a missing license's name as its single parameter; the license advice answers
 * it with 404.
 */
package com.melrotra.dp.xsb.api.endeavour.update.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLicenseNotExistException extends XSBException {

	public XSBLicenseNotExistException(String licenseName) {
		super();
		Object[] params = new Object[1];
		params[0] = licenseName;
		this.setParams(params);
	}

}
