/*
 * Describes POST outcomes either by resource or by action; DefaultAuditMessages picks the action
 * methods when the request has an action parameter. Context-path lookups are not overridden and
 * still return UNKNOWN, and the POST path in DefaultAuditMessages never calls them.
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;

import java.util.Optional;

public class AuditMessagePostCatalog extends AbstractAuditMessageCatalog {

    @Override
    public Optional<MessageKeyWithParameters> findMessageForResource(final AuditResource resource) {
        return Optional.of(new MessageKeyWithParameters(Messages.Keys.Defaults.POST_SUCCESS,
                resource.getDisplayName()));
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForResource(final AuditResource resource,
            final String errorCode) {
        return Optional.of(new MessageKeyWithParameters(Messages.Keys.Defaults.POST_FAILURE,
                resource.getDisplayName(), errorCode));
    }

    @Override
    public Optional<MessageKeyWithParameters> findMessageForAction(final String actionParameter,
            final AuditResource resource) {
        // The action comes first, then the display name; callers pass the action already
        // upper-cased, e.g. ("START", "Job").
        return Optional.of(new MessageKeyWithParameters(Messages.Keys.Defaults.POST_ACTION_SUCCESS, actionParameter,
                resource.getDisplayName()));
    }

    @Override
    public Optional<MessageKeyWithParameters> findFailureMessageForAction(final String actionParameter,
            final AuditResource resource, final String errorCode) {
        // Failure adds the error code as a third parameter, after the action and the display name.
        return Optional.of(
                new MessageKeyWithParameters(Messages.Keys.Defaults.POST_ACTION_FAILURE, actionParameter,
                        resource.getDisplayName(), errorCode));
    }

}
