/*
 * Contract for turning an audited HTTP outcome into a message key plus parameters. There is a
 * success and a failure variant for each of three ways of naming the target: an AuditResource, the
 * request's context path, or an action with a resource. Failure variants take an error code, which
 * DefaultAuditMessages fills with the response status string.
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;

import java.util.Optional;

public interface AuditMessageCatalog {

    Optional<MessageKeyWithParameters> findMessageForResource(final AuditResource entity);

    Optional<MessageKeyWithParameters> findFailureMessageForResource(final AuditResource entity, final String errorCode);

    Optional<MessageKeyWithParameters> findMessageForUrlContextPath(final String applicationModulePath);

    Optional<MessageKeyWithParameters> findFailureMessageForUrlContextPath(final String applicationModulePath,
            final String errorCode);

    Optional<MessageKeyWithParameters> findMessageForAction(final String actionParameter, final AuditResource entity);

    Optional<MessageKeyWithParameters> findFailureMessageForAction(final String actionParameter,
            final AuditResource entity, final String errorCode);

}
