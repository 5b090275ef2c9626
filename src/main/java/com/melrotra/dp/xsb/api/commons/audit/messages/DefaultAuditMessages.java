/*
 * Picks an audit message for a finished HTTP request. Each public method covers one HTTP verb and
 * hands the request's optional AuditResource, with the matching catalog, to a shared selector. The
 * selector branches first on whether the response succeeded, then on whether a resource (or, for
 * POST, an action parameter) is present. On failure it passes the response status string as the
 * error code. The result may be empty, as for a successful GET.
 */
package com.melrotra.dp.xsb.api.commons.audit.messages;

import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.AuditResource;
import com.melrotra.dp.xsb.serviceprovider.common.audit.logger.http.UnknownAuditResource;
import com.melrotra.dp.xsb.api.commons.audit.context.AuditHttpRequest;
import com.melrotra.dp.xsb.api.commons.audit.context.AuditHttpResponse;

import java.util.Optional;

public class DefaultAuditMessages {

    public static Optional<MessageKeyWithParameters> getDefaultGetMessage(final AuditHttpRequest request,
            final AuditHttpResponse response) {
        return getMessageForNonPost(request, response, request.getAuditResource(), new AuditMessageGetCatalog());
    }

    public static Optional<MessageKeyWithParameters> getDefaultPostMessage(final AuditHttpRequest request,
            final AuditHttpResponse response) {
        return getMessageForPost(request, response, request.getAuditResource());
    }

    public static Optional<MessageKeyWithParameters> getDefaultPutMessage(final AuditHttpRequest request,
            final AuditHttpResponse response) {
        return getMessageForNonPost(request, response, request.getAuditResource(), new AuditMessagePutCatalog());
    }

    public static Optional<MessageKeyWithParameters> getDefaultDeleteMessage(final AuditHttpRequest request,
            final AuditHttpResponse response) {
        return getMessageForNonPost(request, response, request.getAuditResource(), new AuditMessageDeleteCatalog());
    }

    private static Optional<MessageKeyWithParameters> getMessageForPost(final AuditHttpRequest request,
            final AuditHttpResponse response, final Optional<AuditResource> resource) {

        final AuditMessageCatalog handler = new AuditMessagePostCatalog();
        // For POST, the action parameter rather than the resource decides between action and
        // resource messages. A missing resource is replaced with an untyped unknown one, so the
        // catalog never receives null.
        final Optional<String> action = request.getActionParameter();
        if (response.isSuccessful()) {
            if (action.isPresent()) {
                // Upper-casing here means an action given as "start" reaches the catalog as
                // "START".
                return handler.findMessageForAction(action.get().toUpperCase(), getEntityOrDefault(resource));
            }
            return handler.findMessageForResource(getEntityOrDefault(resource));
        }

        if (action.isPresent()) {
            return handler.findFailureMessageForAction(action.get().toUpperCase(), getEntityOrDefault(resource),
                    response.getStatusString());
        }
        return handler.findFailureMessageForResource(getEntityOrDefault(resource), response.getStatusString());

    }

    private static AuditResource getEntityOrDefault(final Optional<AuditResource> entity) {
        return entity.orElse(UnknownAuditResource.untyped());
    }

    private static Optional<MessageKeyWithParameters> getMessageForNonPost(final AuditHttpRequest request,
            final AuditHttpResponse response, final Optional<AuditResource> resource,
            final AuditMessageCatalog handler) {
        // Non-POST verbs ignore any action parameter, and with no resource the context path names
        // the target. The catalog passed in decides the key; e.g. a failed PUT without a resource
        // gives PUT_BY_CONTEXT_PATH_FAILURE with (path, status).
        if (response.isSuccessful()) {
            if (resource.isPresent()) {
                return handler.findMessageForResource(resource.get());
            }
            return handler.findMessageForUrlContextPath(request.getContextPath());
        }

        if (resource.isPresent()) {
            return handler.findFailureMessageForResource(resource.get(), response.getStatusString());
        }
        return handler.findFailureMessageForUrlContextPath(request.getContextPath(), response.getStatusString());
    }

}
