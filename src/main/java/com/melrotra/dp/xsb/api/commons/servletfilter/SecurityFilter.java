/*
 * Adds resource-pool and ownership handling for DELETE requests to the audit filter. Before the
 * chain, a DELETE whose resolved entity belongs to any resource pool is refused by throwing
 * XSBResourceInPoolException carrying the pool names. After the chain, a DELETE answered with 200
 * or 204 has the entity's ownership permissions removed. The entity travels between the two hooks
 * in a per-thread holder that is cleared at the start of each before hook and at each after hook.
 * Both actions need an AuthorizationLib; the constructors without one pass Optional.empty.
 */
package com.melrotra.dp.xsb.api.commons.servletfilter;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.melrotra.dp.xsb.api.commons.audit.context.AuditHttpRequest;
import com.melrotra.dp.xsb.api.commons.audit.context.AuditHttpResponse;
import com.melrotra.dp.xsb.api.commons.exception.XSBResourceInPoolException;
import com.melrotra.dp.xsb.api.commons.servletfilter.matchers.RequestMatcher;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dto.Entity;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityFilter extends AuditFilter {

	private static final Logger logger = LoggerFactory
			.getLogger(SecurityFilter.class);

	/**
	 * Carries the entity resolved in beforeChainExecution to afterChainExecution, per thread.
	 */
	private final ThreadLocal<Optional<Entity>> requestRbacEntity = ThreadLocal
			.withInitial(Optional::empty);

	/**
	 * A null authorizationLib is wrapped as an empty Optional, which turns off the pool check and
	 * the ownership cleanup.
	 */
	public SecurityFilter(final Translator translator,
			final SessionManager sessionManager,
			final AuthorizationLib authorizationLib,
			final HttpAuditLogger logger,
			final List<RequestMatcher> excludedRequests) {
		super(translator, sessionManager, Optional.ofNullable(authorizationLib),
				logger, excludedRequests);
	}

	public SecurityFilter(final Translator translator,
			final SessionManager sessionManager,
			final AuthorizationLib authorizationLib,
			final HttpAuditLogger logger) {
		super(translator, sessionManager, Optional.ofNullable(authorizationLib),
				logger);
	}

	/**
	 * excludedRequests must not be null here; requireNonNull throws NullPointerException before
	 * the parent constructor runs.
	 */
	public SecurityFilter(final Translator translator,
			final SessionManager sessionManager, final HttpAuditLogger logger,
			final List<RequestMatcher> excludedRequests) {
		super(translator, sessionManager, Optional.empty(), logger,
				Objects.requireNonNull(excludedRequests));
	}

	public SecurityFilter(final Translator translator,
			final SessionManager sessionManager, final HttpAuditLogger logger) {
		super(translator, sessionManager, Optional.empty(), logger);
	}

	@Override
	protected void beforeChainExecution(final AuditHttpRequest request,
			final AuditHttpResponse response)
			throws IOException, ServletException {
		super.beforeChainExecution(request, response);
		// a resource that still belongs to a resource pool must not be deleted
		this.requestRbacEntity.remove();
		// For other methods the holder stays empty after the remove, so the after hook does
		// nothing.
		if (request.isDelete()) {
			Set<String> poolNames = Collections.emptySet();

			final Optional<Entity> rbacEntity = request.getRbacEntity();
			// Stored even when empty, so the after hook knows whether there is an entity whose
			// permissions it should delete.
			this.requestRbacEntity.set(rbacEntity);
			if (rbacEntity.isPresent()) {
				logger.debug("rbacEntity is not null "
						+ rbacEntity.get().getType() + " "
						+ rbacEntity.get().getId());
				// Pool membership is only checked when an AuthorizationLib was supplied.
				if (this.getAuthorizationLib().isPresent()) {
					poolNames = this.getAuthorizationLib().get()
							.getResourcePoolNamesForResource(rbacEntity.get());
				}
			}

			// The set stays empty when there is no entity or no AuthorizationLib, so such deletes
			// pass.
			if (!poolNames.isEmpty()) {
				throw createResourceInPoolException(poolNames);
			}
		}
	}

	private XSBResourceInPoolException createResourceInPoolException(
			Set<String> poolNames) {
		XSBResourceInPoolException ex = new XSBResourceInPoolException();
		// The whole set of pool names is passed as one message parameter.
		ex.setParams(new Object[] { poolNames });
		return ex;
	}

	@Override
	protected void afterChainExecution(final AuditHttpRequest request,
			final AuditHttpResponse response)
			throws IOException, ServletException {
		super.afterChainExecution(request, response);
		// Read and then removed, so a reused thread never sees the entity of an earlier request.
		final Optional<Entity> rbacEntity = this.requestRbacEntity.get();
		this.requestRbacEntity.remove();
		if (request.isDelete() && rbacEntity.isPresent()) {
			this.deleteOwnershipPermissions(response, rbacEntity.get());
		}
	}

	private void deleteOwnershipPermissions(final HttpServletResponse response,
			final Entity entity) {
		final int statusCode = response.getStatus();

		// Only 200 and 204 count as a completed delete; any other status, such as 202, leaves the
		// permissions in place.
		if (statusCode != 200 && statusCode != 204) {
			return;
		}

		final Optional<AuthorizationLib> authorizationLib = this
				.getAuthorizationLib();
		if (authorizationLib.isPresent()) {
			authorizationLib.get().deleteOwnershipPermissions(entity);
		}
	}
}
