/*
 * Wraps a servlet request and reads HTTP Basic credentials from its Authorization header.
 * getCredentials takes the header, has getUserNameAndPassword decode it, and builds
 * BasicAuthorizationCredentials from the user name and password parts.
 */
package com.melrotra.dp.xsb.api.commons.web.auth;

import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;

import java.io.IOException;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.crypto.codec.Base64;

public class AuthorizedHttpServletRequest implements AuthorizedRequest {

    private final HttpServletRequest request;

    public AuthorizedHttpServletRequest(HttpServletRequest request) {
        Objects.requireNonNull(request);
        this.request = request;
    }

    @Override
    public BasicAuthorizationCredentials getCredentials() {
        try {
            String header = request.getHeader("Authorization");
            
            if(header == null || header.isEmpty()) {
                throw new XSBAuthorizationException("Username and password must be supplied in Authorization header.");
            }
            
            String[] credentials = getUserNameAndPassword(header);
            // A decoded token with no colon splits into one element, so index 1 throws and lands
            // in the catch below.
            return new BasicAuthorizationCredentials(credentials[0], credentials[1]);
        } catch (Exception e) {
            // Every failure, including the missing-header exception thrown above, is reported with
            // this single message.
            throw new XSBAuthorizationException("Invalid credentials supplied in Authorization header.");
        }
    }

    private static String[] getUserNameAndPassword(String header) throws IOException {
        // A header shorter than six characters makes substring throw, which reaches the catch in
        // getCredentials.
        try {
            // Skips the "Basic " scheme prefix
            byte[] base64Token = header.substring(6).getBytes("UTF-8");
            byte[] decoded = Base64.decode(base64Token);
            String token = new String(decoded, "UTF-8");
            // Only the first colon separates user name from password
            return token.split(":", 2);
        } catch (IllegalArgumentException e) {
            throw new BadCredentialsException("Failed to decode basic authentication token");
        }
    }
}
