/*
 * Maps PUT outcomes to the four PUT keys in the same way as the DELETE catalog. A present resource
 * contributes its display name; otherwise the context path names the target. Failures append the
 * error code after it, and action lookups fall back to UNKNOWN.
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;

import java.util.Optional;

public class AuditMessagePutCatalog extends AbstractAuditMessageCatalog {

    @Override
    public Optional<MessageKeyWithParameters> findMessageForResource(final AuditResource entity) {
        return Optional.of(new MessageKeyWithParameters(Messages.Keys.Defaults.PUT_SUCCESS, entity.getDisplayName()));
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForResource(final AuditResource entity,
            final String errorCode) {
        // entity must be non-null; the display name comes before the error code.
        return Optional.of(new MessageKeyWithParameters(Messages.Keys.Defaults.PUT_FAILURE, entity.getDisplayName(),
                errorCode));
    }

    @Override
    public Optional<MessageKeyWithParameters> findMessageForUrlContextPath(final String applicationModulePath) {
        // Used when the request carries no resolved AuditResource, so the path alone names what
        // was updated.
        return Optional.of(new MessageKeyWithParameters(Messages.Keys.Defaults.PUT_BY_CONTEXT_PATH_SUCCESS,
                applicationModulePath));
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForUrlContextPath(final String applicationModulePath,
            final String errorCode) {
        return Optional.of(new MessageKeyWithParameters(Messages.Keys.Defaults.PUT_BY_CONTEXT_PATH_FAILURE,
                applicationModulePath, errorCode));
    }
}
