/*
 * Exception whose only message parameter is the rejected filter operator string.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBInvalidOperatorInFilterException extends XSBException {
	private static final long serialVersionUID = -5982196064740669357L;
	
	public XSBInvalidOperatorInFilterException(final String operator) {
		setParams(new Object[] { operator });
	}
}
