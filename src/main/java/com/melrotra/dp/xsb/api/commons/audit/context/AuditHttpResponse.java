/*
 * Wraps a response to classify its status as 2xx success and to format the status for audit text.
 */
package com.melrotra.dp.xsb.api.commons.audit.context;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Wraps the HttpServletResponse to extract audit-specific response data not
 * readily available.
 */
public class AuditHttpResponse extends HttpServletResponseWrapper {

	private AuditHttpResponse(final HttpServletResponse response) {
		super(response);
	}

	public static AuditHttpResponse from(HttpServletResponse response) {
		return new AuditHttpResponse(response);
	}

	public boolean isSuccessful() {
		// Both bounds are inclusive, so 200 and 299 count as successful.
		return this.getStatus() >= 200 && this.getStatus() <= 299;
	}

	/**
	 * For example, 404 becomes "(404)".
	 */
	public String getStatusString() {
		return "(" + this.getStatus() + ")";
	}
}
