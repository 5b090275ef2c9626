/*
 * Narrows the path-info match to requests that carry no "action" parameter at all.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter.matchers;

import javax.servlet.http.HttpServletRequest;

public class PathInfoWithoutActionRequestMatcher extends PathInfoRequestMatcher {
    PathInfoWithoutActionRequestMatcher(String regex) {
        super(regex);
    }

    public static PathInfoWithoutActionRequestMatcher forRegex(String regex) {
        return new PathInfoWithoutActionRequestMatcher(regex);
    }

	@Override
	public boolean matches(HttpServletRequest request) {
		// An empty value such as "?action=" comes back as "", not null, so it counts as present
		// and fails.
		return request.getParameter("action") == null && super.matches(request);
	}
}
