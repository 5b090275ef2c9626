/*
 * Single yes-or-no test on a servlet request, implemented by the path-info matchers.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter.matchers;

import javax.servlet.http.HttpServletRequest;

public interface RequestMatcher {

    boolean matches(HttpServletRequest request);

}
