/*
 * Derives each request's locale from its locale header value through one shared parser, which
 * falls back to Locale.US. Changing the locale is rejected.
 */
package com.melrotra.dp.xsb.api.commons.web;

import com.melrotra.dp.xsb.api.commons.util.HttpSessionUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.LocaleResolver;

/**
 * Resolves current XEndeavourLocale from the request's locale header value
 *
 */
public class XEndeavourLocaleResolver implements LocaleResolver {

    private static XEndeavourLocaleParser parser = new XEndeavourLocaleParser();

    @Override
    public Locale resolveLocale(HttpServletRequest request) {
        String xEndeavourLocale = HttpSessionUtils.getLocaleHeaderValue(request);
        return parser.parse(xEndeavourLocale);
    }

    @Override
    public void setLocale(HttpServletRequest request, HttpServletResponse response, Locale locale) {
        // Any attempt to set the locale throws, so the locale can come only from the request
        // header.
        throw new UnsupportedOperationException();
    }
}
