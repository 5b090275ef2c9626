/*
 * Narrows the path-info match to requests whose "action" parameter also matches a second regex,
 * for example path "/jobs/5" with action=start against "start|stop".
 */
package com.melrotra.dp.xsb.api.commons.servletfilter.matchers;

import javax.servlet.http.HttpServletRequest;

public class PathInfoWithActionRequestMatcher extends PathInfoRequestMatcher {
    private final String desiredActionRegex;

    PathInfoWithActionRequestMatcher(String regex, String desiredActionRegex) {
        super(regex);
        this.desiredActionRegex = desiredActionRegex;
    }

    public static PathInfoWithActionRequestMatcher forRegex(String regex, String desiredAction) {
        return new PathInfoWithActionRequestMatcher(regex, desiredAction);
    }

    @Override
    public boolean matches(HttpServletRequest request) {
        // The action test runs first and both must hold, so a request without any action parameter
        // fails before the path is checked.
        return matchesDesiredAction(request) && super.matches(request);
    }

    private boolean matchesDesiredAction(HttpServletRequest request) {
        String action = request.getParameter("action");
        // Whole-value match: with regex "start|stop", the value "restart" fails.
        return action != null && action.matches(desiredActionRegex);
    }
}
