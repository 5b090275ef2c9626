/*
 * Abstract filter base that holds an optional authorization library for subclasses, which read it
 * through the getter; an empty Optional means none was supplied.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.Objects;
import java.util.Optional;

import org.springframework.web.filter.GenericFilterBean;

public abstract class AuthorizationFilter extends GenericFilterBean {
    private final Optional<AuthorizationLib> authorizationLib;

    public AuthorizationFilter(Optional<AuthorizationLib> authorizationLib) {
        // Rejects a null Optional, so absence must be passed as an empty Optional.
        this.authorizationLib = Objects.requireNonNull(authorizationLib);
    }

    public Optional<AuthorizationLib> getAuthorizationLib() {
        return authorizationLib;
    }
}
