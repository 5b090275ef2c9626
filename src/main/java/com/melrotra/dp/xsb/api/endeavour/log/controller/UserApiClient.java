/*
 * Supplies the audit users that a given session is allowed to see.
 */
package com.melrotra.dp.xsb.api.endeavour.log.controller;

import com.melrotra.dp.xsb.api.endeavour.log.domain.AuditUser;

import java.util.List;

public interface UserApiClient {
    List<AuditUser> getAccessibleUsers(String sessionId);
}
