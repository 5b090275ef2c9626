/*
 * Base for the per-verb catalogs. Every lookup returns a present Optional holding
 * MessageKeyWithParameters.unknown(), which has the key UNKNOWN and no parameters. A subclass
 * overrides only the cases it can describe, and any case it leaves alone still yields a message
 * instead of an empty result. Callers can therefore tell a deliberate "no message" (empty, as the
 * GET catalog returns) from a case that is not handled (UNKNOWN).
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;

import java.util.Optional;

public abstract class AbstractAuditMessageCatalog implements AuditMessageCatalog {

    /**
     * Each call builds a new instance, so a caller may append parameters to the result without
     * affecting later lookups.
     */
    @Override
    public Optional<MessageKeyWithParameters> findMessageForResource(final AuditResource entity) {
        return Optional.of(MessageKeyWithParameters.unknown());
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForResource(final AuditResource entity,
            final String errorCode) {
        return Optional.of(MessageKeyWithParameters.unknown());
    }

    @Override
    public Optional<MessageKeyWithParameters> findMessageForUrlContextPath(final String applicationModulePath) {
        return Optional.of(MessageKeyWithParameters.unknown());
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForUrlContextPath(final String applicationModulePath,
            final String errorCode) {
        return Optional.of(MessageKeyWithParameters.unknown());
    }

    @Override
    public Optional<MessageKeyWithParameters> findMessageForAction(final String actionParameter,
            final AuditResource entity) {
        return Optional.of(MessageKeyWithParameters.unknown());
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForAction(final String actionParameter,
            final AuditResource entity, final String errorCode) {
        return Optional.of(MessageKeyWithParameters.unknown());
    }

}
