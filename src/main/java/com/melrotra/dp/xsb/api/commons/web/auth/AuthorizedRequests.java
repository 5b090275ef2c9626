/*
 * Wraps a servlet request so its Authorization header yields credentials.
 */
package com.melrotra.dp.xsb.api.commons.web.auth;

import javax.servlet.http.HttpServletRequest;

public class AuthorizedRequests {
    public static AuthorizedRequest from(HttpServletRequest request) {
        return new AuthorizedHttpServletRequest(request);
    }
}
