/*
 * Supplies the body for non-POST audit requests by reading the wrapped request's reader to its
 * end, without caching the text.
 */
package com.melrotra.dp.xsb.api.commons.audit.context;

import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

public class DefaultAuditHttpRequest extends AuditHttpRequest {
	public DefaultAuditHttpRequest(HttpServletRequest request, SessionData session, Optional<AuthorizationLib> authorizationLib, AuditOperations operations) {
		super(request, session, authorizationLib, operations);
	}

	@Override
	public String getBodyWithoutConsumingInputStream() throws IOException {
		// Lines are joined with their terminators dropped, so a body "a\nb" becomes "ab".
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader reader = getHttpRequest().getReader();
		// A null reader is reported as an IOException, which the caller turns into an empty
		// resource name.
		if (reader == null) {
			throw new IOException("Servlet reader is null");
		}

		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
}
