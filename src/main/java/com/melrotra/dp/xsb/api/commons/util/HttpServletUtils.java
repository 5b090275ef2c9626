/*
 * Narrows generic servlet requests and responses to their HTTP types, throwing
 * IllegalArgumentException with a clear message instead of a ClassCastException at a later cast.
 */
package com.melrotra.dp.xsb.api.commons.util;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpServletUtils {
    public static HttpServletRequest toHttpRequest(ServletRequest request) {
        // A null argument fails the instanceof test and so also throws.
        if (request instanceof HttpServletRequest) {
            return (HttpServletRequest) request;
        } else {
            throw new IllegalArgumentException("Provided request is not an " +
                    "HttpServletRequest");
        }
    }

    public static HttpServletResponse toHttpResponse(ServletResponse response) {
        if (response instanceof HttpServletResponse) {
            return (HttpServletResponse) response;
        } else {
            throw new IllegalArgumentException("Provided response is not an " +
                    "HttpServletResponse");
        }
    }
}
