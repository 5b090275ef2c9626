/*
 * Builds a LogDTO audit record from an operation key, requester IP, user context, message key and
 * parameters, stamping it with the current time. The overload taking a KeyedAuditLogMessage
 * unpacks it into the first method.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.persistence.dto.LogDTO;

import java.util.Date;
import java.util.List;

public class SessionAuditLogDtoGenerator {
    /**
     * The context must not be null, since its fields are read directly.
     */
    public LogDTO generate(final String operationKey, final String requesterIp, final UserContext context,
            final String messageKey, final List<Object> params) {
        final LogDTO logDto = new LogDTO();
        logDto.setOperation(operationKey);

        logDto.setMessageName(messageKey);

        logDto.setMessageParams(params);

        logDto.setUserId(context.getUserId());
        logDto.setUser(context.getName());
        logDto.setLogTime(new Date());
        logDto.setRequesterIp(requesterIp);
        
        // Groups are copied only for LDAP users; for other users the record's groups stay unset.
        if (context.getLdapUser())
        {
            logDto.setGroups(context.getGroups());
        }
        
        return logDto;
    }

    public LogDTO generate(final KeyedAuditLogMessage message, final String requesterIp,
            final UserContext context) {
        return generate(message.getOperationKey(), requesterIp, context, message.getMessageKey(),
                message.getMessageParameters());
    }
}
