/*
 * Blocks each request unless a license can be fetched: the filter asks the license client on every
 * call, stores the result in a field readable through getLicenseContent, and only then passes the
 * request on, while any failure ends the request with a translated 401 JSON error.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.service.license.ECXLicenseContent;
import com.melrotra.dp.xsb.service.license.LicenseClient;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.GenericFilterBean;

public class LicenseFilter extends GenericFilterBean {
    private static final int UNAUTHORIZED = 401;

    private Translator translator;
    private LicenseClient licenseClient;
    /**
     * Shared across all requests handled by this filter instance; holds whatever the most recent
     * call fetched.
     */
    private ECXLicenseContent licenseContent;

    public LicenseFilter(LicenseClient licenseClient, Translator translator) {
        this.licenseClient = licenseClient;
        this.translator = translator;
    }

    @Override
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        try {
            licenseContent = licenseClient.getLicense();
        } catch (Exception e) {
            ErrorResponse.setErrorResponse(translator, response, e, ErrorResponse.extractLocale(request), UNAUTHORIZED);
            // Returns without calling the chain, so later filters and the handler never run.
            return;
        }

        chain.doFilter(request, response);
    }

    public ECXLicenseContent getLicenseContent() {
        return this.licenseContent;
    }
}
