/*
 * Holds an audit operation key, a message key and that message's parameters, which
 * SessionAuditLogDtoGenerator unpacks into a LogDTO. The parameter list is stored exactly as
 * passed, so later changes to it stay visible.
 */
package com.melrotra.dp.xsb.service.commons;

import java.util.List;

public class KeyedAuditLogMessage {
    private final String operationKey;
    private final String messageKey;
    private final List<Object> messageParameters;

    public KeyedAuditLogMessage(final String operationKey, final String messageKey,
            final List<Object> messageParameters) {
        super();
        this.operationKey = operationKey;
        this.messageKey = messageKey;
        this.messageParameters = messageParameters;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public List<Object> getMessageParameters() {
        return messageParameters;
    }
}
