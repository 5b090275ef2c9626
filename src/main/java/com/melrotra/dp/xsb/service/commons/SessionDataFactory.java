/*
 * Declares the single factory method that builds a SessionData from a session ID, user, groups,
 * tenant and tenant admin session.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.persistence.dto.UserDTO;

import java.util.List;

public interface SessionDataFactory {
	SessionData newSessionData(String sessionId, String userName, UserDTO userData, List<UserDTO> groups,
							Long tenantId, SessionData tenantAdminSessData);
}
