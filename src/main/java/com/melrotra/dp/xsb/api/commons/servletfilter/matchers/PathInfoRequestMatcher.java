/*
 * Decides whether a servlet request's path info matches a regular expression, treating a request
 * with no path info as the root path "/"; the two subclasses add a condition on the "action"
 * parameter.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter.matchers;

import javax.servlet.http.HttpServletRequest;

public class PathInfoRequestMatcher implements RequestMatcher {
    private final String regex;

    PathInfoRequestMatcher(String regex) {
        this.regex = regex;
    }

    public static PathInfoRequestMatcher forRegex(String regex) {
        return new PathInfoRequestMatcher(regex);
    }

    @Override
    public boolean matches(HttpServletRequest request) {
        // String.matches must match the whole path, so a request without path info passes only if
        // the regex accepts "/"; a null request never matches.
        return request != null && toRootIfNull(request.getPathInfo()).matches(regex);
    }

    private static String toRootIfNull(String pathInfo) {
        return pathInfo == null ? "/" : pathInfo;
    }
}
