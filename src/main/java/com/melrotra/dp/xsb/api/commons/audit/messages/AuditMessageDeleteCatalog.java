/*
 * Maps DELETE outcomes to the four DELETE keys. Resource lookups pass the resource's display name,
 * context-path lookups pass the path, and failure lookups append the error code as the last
 * parameter. Action lookups are not overridden and fall back to UNKNOWN.
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;

import java.util.Optional;

public class AuditMessageDeleteCatalog extends AbstractAuditMessageCatalog {

    @Override
    public Optional<MessageKeyWithParameters> findMessageForResource(final AuditResource entity) {
        // entity must be non-null; DefaultAuditMessages calls this only when a resource is
        // present.
        return Optional.of(new MessageKeyWithParameters(Messages.Keys.Defaults.DELETE_SUCCESS, entity.getDisplayName()));
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForResource(final AuditResource entity,
            final String errorCode) {
        // Parameter order is display name then error code, e.g. ("Order", "404").
        return Optional.of(new MessageKeyWithParameters(Messages.Keys.Defaults.DELETE_FAILURE,
                entity.getDisplayName(), errorCode));
    }

    @Override
    public Optional<MessageKeyWithParameters> findMessageForUrlContextPath(final String applicationModulePath) {
        return Optional.of(
                new MessageKeyWithParameters(Messages.Keys.Defaults.DELETE_BY_CONTEXT_PATH_SUCCESS,
                        applicationModulePath));
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForUrlContextPath(final String applicationModulePath,
            final String errorCode) {
        return Optional.of(
                new MessageKeyWithParameters(Messages.Keys.Defaults.DELETE_BY_CONTEXT_PATH_FAILURE,
                        applicationModulePath, errorCode));
    }
}
