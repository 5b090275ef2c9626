package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Invalid action exception. It's thrown when using wrong action type with task
 * 
 */
public class XSBInvalidActionException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	/**
	 * Params are ordered as action, then the resource it was applied to.
	 */
	public XSBInvalidActionException(final String action, final String resource) {
		setParams(new Object[] { action, resource });
	}

}
