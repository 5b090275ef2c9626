/*
 * GET audits only failures: both success lookups return empty, so a successful read produces no
 * message. Failures use the resource's display name or the context path, followed by the error
 * code. Action lookups keep the UNKNOWN fallback.
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;

import java.util.Optional;

public class AuditMessageGetCatalog extends AbstractAuditMessageCatalog {

    @Override
    public Optional<MessageKeyWithParameters> findMessageForResource(final AuditResource resource) {
        // Returns empty rather than UNKNOWN, so callers see that no audit entry is wanted for a
        // successful GET.
        return Optional.empty();
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForResource(final AuditResource resource,
            final String errorCode) {
        return Optional
                .of(new MessageKeyWithParameters(Messages.Keys.Defaults.GET_FAILURE, resource.getDisplayName(),
                        errorCode));
    }

    @Override
    public Optional<MessageKeyWithParameters> findMessageForUrlContextPath(final String applicationModulePath) {
        return Optional.empty();
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForUrlContextPath(final String applicationModulePath,
            final String errorCode) {
        return Optional.of(
                new MessageKeyWithParameters(Messages.Keys.Defaults.GET_BY_CONTEXT_PATH_FAILURE,
                        applicationModulePath, errorCode));
    }

}
