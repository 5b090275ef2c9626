/*
 * Turns authentication failures and filter-chain errors into HTTP error responses. Each public
 * method logs what went wrong along with request details, then passes the request's locale, an
 * exception and a status code to ErrorResponse. Session and token problems give 401 with a fixed
 * exception per case. An existing login context gives 500 with a generic message, while a chain
 * failure gives 500 carrying the caught exception itself.
 */
package com.melrotra.dp.xsb.api.commons.audit;

import com.melrotra.dp.xsb.api.commons.exception.InvalidSessionException;
import com.melrotra.dp.xsb.api.commons.exception.InvalidTokenException;
import com.melrotra.dp.xsb.api.commons.exception.LoginContextAlreadyExistsException;
import com.melrotra.dp.xsb.api.commons.exception.MissingSessionIdException;
import com.melrotra.dp.xsb.api.commons.exception.XSBMissingSessionidException;
import com.melrotra.dp.xsb.api.commons.servletfilter.AuditFilter;
import com.melrotra.dp.xsb.api.commons.servletfilter.ErrorResponse;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBSessionDoesNotExistException;
import com.melrotra.dp.xsb.commons.translation.Translator;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AuditFilterExceptionHandler {
    /**
     * Logs under the AuditFilter class name, so these entries appear with that filter's own log
     * output.
     */
    private static final Logger logger = LoggerFactory.getLogger(AuditFilter.class);
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int UNAUTHORIZED = 401;
    /**
     * These exceptions are created once and shared by all requests; the session and token handlers
     * send one of them instead of the caught exception.
     */
    private static final XSBMissingSessionidException MISSING_SESSION_ID_EXCEPTION =
            new XSBMissingSessionidException("Session ID is missing.");
    private static final XSBSessionDoesNotExistException INVALID_SESSION_EXCEPTION =
            new XSBSessionDoesNotExistException("Session ID is invalid.");
    private static final XSBException INVALID_TOKEN_EXCEPTION =
            new XSBException("Token ID is invalid.");
    private static final XSBException GENERIC_EXCEPTION =
            new XSBException("A problem occurred while carrying out the requested operation.");

    private AuditFilterExceptionHandler() {
    }

    /**
     * The caught exception is not used; the response always carries the fixed missing-session
     * exception.
     */
    public static void handleMissingSessionId(Translator translator, HttpServletRequest request, HttpServletResponse response, MissingSessionIdException e) throws IOException {
        logger.warn("Session ID is missing, request: " + getRequestInfo(request));

        ErrorResponse.setErrorResponseWithLocale(translator, ErrorResponse.extractLocale(request), response, MISSING_SESSION_ID_EXCEPTION, UNAUTHORIZED);
    }

    /**
     * For example, URI "/api/audit", query "a=1" and method GET give "uri (/api/audit?a=1), method
     * (GET)"; without a query the "?" part is left out.
     */
    private static String getRequestInfo(HttpServletRequest request) {
        String requestURI = request.getRequestURI();
        String queryString = request.getQueryString();
        String method = request.getMethod();

        if (queryString != null) {
            requestURI += "?" + queryString;
        }

        return "uri (" + requestURI + "), method (" + method + ")";
    }

    public static void handleInvalidSession(Translator translator, HttpServletRequest request, HttpServletResponse response, InvalidSessionException e) throws IOException {
        // The rejected session ID goes to the log, while the response carries only the fixed
        // invalid-session exception.
        logger.warn("Session ID " + e.getSessionId() + " is invalid, request: " + getRequestInfo(request));

        ErrorResponse.setErrorResponseWithLocale(translator, ErrorResponse.extractLocale(request), response, INVALID_SESSION_EXCEPTION, UNAUTHORIZED);
    }

    public static void handleInvalidToken(Translator translator, HttpServletRequest request, HttpServletResponse response, InvalidTokenException e) throws IOException {
        logger.warn("Token ID " + e.getTokenId() + " is invalid, request: " + getRequestInfo(request));

        ErrorResponse.setErrorResponseWithLocale(translator, ErrorResponse.extractLocale(request), response, INVALID_TOKEN_EXCEPTION, UNAUTHORIZED);
    }

    public static void handleLoginContextAlreadyExists(Translator translator, HttpServletRequest request, HttpServletResponse response, LoginContextAlreadyExistsException e) throws IOException {
        logger.error("Found existing Login context: " + e.getLoginContext());

        // The response carries only the generic message, while the existing login context is
        // written to the log.
        ErrorResponse.setErrorResponseWithLocale(translator, ErrorResponse.extractLocale(request), response, GENERIC_EXCEPTION, INTERNAL_SERVER_ERROR);
    }

    public static void handleFailedChainExcecution(Translator translator, HttpServletRequest request, HttpServletResponse response, Exception e) throws IOException {
        logger.error("Error occurred while executing chain: " + e);

        // Unlike the other handlers, this one passes on the caught exception itself, so that
        // exception rather than a fixed one goes into the response.
        ErrorResponse.setErrorResponseWithLocale(translator, ErrorResponse.extractLocale(request), response, e, INTERNAL_SERVER_ERROR);
    }
}
