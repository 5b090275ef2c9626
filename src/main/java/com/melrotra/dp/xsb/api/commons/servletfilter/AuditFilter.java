package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.Operation;
import com.melrotra.dp.xsb.api.commons.audit.AuditFilterExceptionHandler;
import com.melrotra.dp.xsb.api.commons.audit.context.AuditHttpRequest;
import com.melrotra.dp.xsb.api.commons.audit.context.AuditHttpRequestFactory;
import com.melrotra.dp.xsb.api.commons.audit.context.AuditHttpResponse;
import com.melrotra.dp.xsb.api.commons.audit.messages.DefaultAuditMessages;
import com.melrotra.dp.xsb.api.commons.audit.messages.MessageKeyWithParameters;
import com.melrotra.dp.xsb.api.commons.exception.InvalidSessionException;
import com.melrotra.dp.xsb.api.commons.exception.InvalidTokenException;
import com.melrotra.dp.xsb.api.commons.exception.LoginContextAlreadyExistsException;
import com.melrotra.dp.xsb.api.commons.exception.MissingSessionIdException;
import com.melrotra.dp.xsb.api.commons.servletfilter.matchers.RequestMatcher;
import com.melrotra.dp.xsb.api.commons.util.HttpServletUtils;
import com.melrotra.dp.xsb.api.commons.util.HttpSessionUtils;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuditFilter extends AuthorizationFilter {
    private final Translator translator;
    private final SessionManager sessionManager;
    private final RequestMatcherCollection excludedMatchers;
    private HttpAuditLogger logger;

    /**
     * Creates a new instance of the audit filter with the {@code excludedRequests} excluded from audit logging.
     *
     * @param translator The translation machinery for the audit logging and error responses
     * @param sessionManager the session manager to be used
     * @param authorizationLib the authorization library implementation, if any
     * @param logger the specific audit logger
     * @param excludedRequests request matchers that represent incoming requests that shall be excluded from audit logging
     */
    public AuditFilter(Translator translator,
                       SessionManager sessionManager,
                       Optional<AuthorizationLib> authorizationLib,
                       HttpAuditLogger logger,
                       List<RequestMatcher> excludedRequests) {

        this(translator, sessionManager, authorizationLib, logger, RequestMatcherCollection.from(excludedRequests));
    }

    /**
     * Creates a new instance of the audit filter. By default, all requests will be audit logged. To exclude requests
     * from the audit log, use {@link #addExcludedAuditLogRequest(RequestMatcher)} or use another constructor and
     * pass in the set of requests that shall not be logged.
     *
     * Note: Request's that don't contain a valid session ID, will not be logged.
     *
     * @param translator The error response translator
     * @param sessionManager The session manager to be used
     * @param authorizationLib The authorization library implementation, if any
     * @param logger The specific audit logger
     */
    public AuditFilter(Translator translator,
                       SessionManager sessionManager,
                       Optional<AuthorizationLib> authorizationLib,
                       HttpAuditLogger logger) {
        this(translator,
                sessionManager,
                authorizationLib,
                logger,
                RequestMatcherCollection.empty());
    }

    private AuditFilter(Translator translator,
                       SessionManager sessionManager,
                       Optional<AuthorizationLib> authorizationLib,
                       HttpAuditLogger logger,
                       RequestMatcherCollection excludedMatchers) {
        super(authorizationLib);
        this.translator = Objects.requireNonNull(translator, "Translator cannot be null");
        this.sessionManager = Objects.requireNonNull(sessionManager);
        this.excludedMatchers = Objects.requireNonNull(excludedMatchers);
        this.logger = Objects.requireNonNull(logger);
    }

    @Override
    public final void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = HttpServletUtils.toHttpRequest(servletRequest);
        HttpServletResponse httpResponse = HttpServletUtils.toHttpResponse(servletResponse);
        try {
            if (AuditHttpRequest.isPreflight(httpRequest)) {
                executeChainWithoutSessionId(chain, httpRequest, httpResponse);
            } else {
                AuditHttpRequest request = AuditHttpRequestFactory.getRequest(httpRequest, sessionManager, getAuthorizationLib());
                AuditHttpResponse response = AuditHttpResponse.from(httpResponse);
                executeChain(chain, request, response);
            }
        } catch (MissingSessionIdException e) {
            AuditFilterExceptionHandler.handleMissingSessionId(translator, httpRequest, httpResponse, e);
        } catch (InvalidSessionException e) {
            AuditFilterExceptionHandler.handleInvalidSession(translator, httpRequest, httpResponse, e);
        } catch (InvalidTokenException e) {
            AuditFilterExceptionHandler.handleInvalidToken(translator, httpRequest, httpResponse, e);
        } catch (LoginContextAlreadyExistsException e) {
            AuditFilterExceptionHandler.handleLoginContextAlreadyExists(translator, httpRequest, httpResponse, e);
        } catch (Exception e) {
            AuditFilterExceptionHandler.handleFailedChainExcecution(translator, httpRequest, httpResponse, e);
        }
    }

    /**
     * Executes the rest of the filter chain without the session parts
     *
     * @param chain
     * @param request
     * @param response
     * @throws java.io.IOException    if there is an IO error invoking the filter
     * @throws javax.servlet.ServletException if there is a servlet error invoking the filter
     */
    private void executeChainWithoutSessionId(FilterChain chain, ServletRequest request, ServletResponse response) throws java.io.IOException, ServletException {
        chain.doFilter(request, response);
    }

    public void executeChain(FilterChain chain, AuditHttpRequest request, AuditHttpResponse response) throws java.io.IOException, ServletException {
        try {
            HttpSessionUtils.setLoginContext(request.getSessionData());
            beforeChainExecution(request, response);
            chain.doFilter(request, response);
            afterChainExecution(request, response);
        } finally {
            HttpSessionUtils.unsetLoginContext();
        }
    }

    protected void beforeChainExecution(AuditHttpRequest request, AuditHttpResponse response) throws java.io.IOException, ServletException {

    }

    protected void afterChainExecution(AuditHttpRequest request, AuditHttpResponse response) throws java.io.IOException, ServletException {
        if (shouldBeAuditLogged(request)) {
            logSuccessfulAuditRequest(request, response);
        }
    }

    private boolean shouldBeAuditLogged(AuditHttpRequest request) {
        return !excludedMatchers.hasMatch(request) && request.shouldBeAuditLogged();
    }

    protected void logSuccessfulAuditRequest(AuditHttpRequest request, AuditHttpResponse response) {
        Operation operation = request.getAuditOperation();
        findMessage(request, response).ifPresent(message -> logger.logByKeyWithParameterList(
                operation,
                message.getKey(),
                message.getParameters()));
    }

    private static Optional<MessageKeyWithParameters> findMessage(AuditHttpRequest request, AuditHttpResponse response) {
        if (request.isGet()) {
            return DefaultAuditMessages.getDefaultGetMessage(request, response);
        } else if (request.isPost()) {
            return DefaultAuditMessages.getDefaultPostMessage(request, response);
        } else if (request.isPut()) {
            return DefaultAuditMessages.getDefaultPutMessage(request, response);
        } else if (request.isDelete()) {
            return DefaultAuditMessages.getDefaultDeleteMessage(request, response);
        } else {
            return Optional.of(MessageKeyWithParameters.unknown());
        }
    }

    protected final void addExcludedAuditLogRequest(RequestMatcher matcher) {
        excludedMatchers.add(matcher);
    }

    protected final void removeExcludedAuditLogRequest(RequestMatcher matcher) {
        excludedMatchers.remove(matcher);
    }


}
