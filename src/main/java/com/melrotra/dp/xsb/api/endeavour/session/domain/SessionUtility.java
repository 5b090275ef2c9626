package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.crypto.codec.Base64;

/**
 * This class provides the utility methods for Session related
 * requests.
 */
public class SessionUtility {
	
	/** 
	 * Private constructor.
	 */
	private SessionUtility() {}
	
	/**
	 * This method gets the Username and Password string from the
	 * incoming request Authorization header.
	 * 
	 * Sample headers that are sent to us:
	 *        Authorization Basic YWRtaW46YWRtaW4=
	 * <pre>
	 *              BASIC Authentication Protocol:
	 *                  Base 64 Encoded value of the Username:Password
	 * </pre>   
	 * 
	 * @param headerValue - the Header value that we got from the client.
	 * 
	 * @return String array with 0th element as Username and 1st element
	 *         as Password.
	 * 
	 * @throws IOException If the UTF-8 encoding is not supported.
	 */
	public static String[] getUserNameAndPassword(final String headerValue) throws IOException {
		// First part of the string is "Basic " which is 6 letters
		byte[] base64Token = headerValue.substring(6).getBytes("UTF-8");
		
		// Base64 errors are rethrown as BadCredentialsException, so a malformed token reaches
		// callers as a failed login rather than an IllegalArgumentException.
		byte[] decoded = null;
		try {
			decoded = Base64.decode(base64Token);
		} catch (IllegalArgumentException e) {
			throw new BadCredentialsException("Failed to decode basic authentication token");
		}
		
		String token = new String(decoded, "UTF-8");

		// Only the first colon splits the token, so the password may contain colons. For example,
		// "admin:a:b" gives username "admin" and password "a:b".
		int delim = token.indexOf(":");

		// A decoded token with no colon has no username/password pair and is rejected.
		if (delim == -1) {
			throw new BadCredentialsException("Invalid basic authentication token");
		}
		
		String [] userNamePassword = new String[2];
		userNamePassword[0] = token.substring(0, delim);
		userNamePassword[1] = token.substring(delim + 1);
		
		return userNamePassword;
	}
	
	/**
	 * Provides us the Group information that the user belongs to.
	 * @param sessionData the session data.
	 * @return list of groups that the user belongs to, else empty list.
	 */
	public static List<String> getGroupInformation(final SessionData sessionData) {
		// A new list is built on each call. It is empty when the session holds no groups.
		List<String> groups = new ArrayList<String>();

		List<UserDTO> users = sessionData.getGroups();
		for (UserDTO user : users) {
			groups.add(user.getName());
		}
		
		return groups;
	}
	
	/**
	 * Method to check whether a given user is an LDAP user or not.
	 * 
	 * @param data - The session data of the user.
	 * 
	 * @return Returns TRUE is we have a LDAPUSER else FALSE.
	 */
	public static boolean isLdapUser(final SessionData data) {
		// The user type is compared case-insensitively against the string form of the LDAP_USER
		// enum constant.
		if (data.getUserType().equalsIgnoreCase(UserDTO.UserType.LDAP_USER.toString())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Determines if the request is from the same user or not.
	 * @param userId the user id
	 * @param request the http servlet request
	 * @param securityHelper the security helper
	 * @return true if the user is same or false if not.
	 */
	public static boolean isRequestByUser(Long userId, HttpServletRequest request, SecurityHelper securityHelper) {
		UserContext userContext = securityHelper.getCurrentUser();
		
		// LDAP users are matched by group membership and native users by their own user id. Only
		// the LDAP branch needs the session data.
		if (userContext.getLdapUser()) {
			// Session data is required only for LDAP users
			return _isRequestByLDAPUser(userId, request, securityHelper.getSessionData());
		}
		return _isRequestByNativeUser(userId, request, userContext);
	}
	
	/**
	 * Method to check if the given user is the owner of the request
	 * @param userId - The id of the user.
	 * @param request - The servlet request.
	 * @param userContext - The user context.
	 * 
	 * @return Returns TRUE if the request belongs to the user else FALSE.
	 */
	private static boolean _isRequestByNativeUser(final Long userId,
												  final HttpServletRequest request,
												   UserContext userContext) {
		
		// This uses Long.equals, so ids are compared by value, not by boxed reference.
		if (userId.equals(userContext.getUserId())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Method to check if the given LDAP user is the owner of the request.
	 * @param userId - The id of the user.
	 * @param request - The servlet request.
	 * @param sessionData  - The session data of the user.
	 * 
	 * @return Returns TRUE if the request belongs to the user else FALSE.
	 */
	private static boolean _isRequestByLDAPUser(final Long userId,
			 									final HttpServletRequest request,
			 				  					 SessionData sessionData) {
		
		// For LDAP users the given id is looked up among the session's group ids, not compared
		// with a single user id.
		List<Long> groups = sessionData.getGroupIds();
		
		if (groups.contains(userId)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Gets the session id from an incoming request.
	 * @param request the http servlet request.
	 * @return sessionId if found else null.
	 */
	public static String getSessionId(final HttpServletRequest request) {
		// Header names may arrive in any letter case, so the exact name used in the request is
		// found first.
		String headerName = getHeaderName(request, "x-endeavour-sessionid"); 
		return headerName == null ? null : request.getHeader(headerName);
	}

	/**
	 * Gets the actual header name from the request, matching the given
	 * name case-insensitively.
	 * 
	 * @param request - the http servlet request
	 * 
	 * @param headerName - the incoming header (Session Header)
	 * 
	 * @return Returns the header name as sent in the request else null
	 */
	private static String getHeaderName(final HttpServletRequest request, final String headerName) {
		// This is a linear scan, and the first header whose name matches ignoring case wins.
		Enumeration<String> e = request.getHeaderNames();
		while(e.hasMoreElements()) {
			String s = e.nextElement();
			if (s.equalsIgnoreCase(headerName)) {
				return s;
			}
		}
		
		return null;
	}

}
