/*
 * Exception subtype of XSBReportException that carries a message and can optionally wrap an
 * underlying cause, so callers catching the parent type also catch it.
 */
package com.melrotra.dp.xsb.reports.render;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

public class XSBReportRenderException extends XSBReportException {
	private static final long serialVersionUID = 1L;

	public XSBReportRenderException(String message) {
	    super(message);
	}

	public XSBReportRenderException(String message, Throwable cause) {
	    super(message, cause);
	}
}
