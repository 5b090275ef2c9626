package com.melrotra.dp.xsb.service.authentication;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBSessionDoesNotExistException;
import com.melrotra.dp.xsb.commons.auth.Credentials;
import com.melrotra.dp.xsb.commons.auth.CredentialsSource;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.commons.XSBBaseService;

import java.util.Locale;

/**
 * Every authenticate overload counts as a login attempt and updates the lock mechanism with
 * success or failure. The one exception is the overload called with nonInteractiveCheck set to
 * true, which skips the login. The Locale overload may instead return a temporary failed-login
 * session when the server requires TOTP, so a returned SessionIdentifier is not always fully
 * authenticated.
 */
public interface AuthService extends XSBBaseService {

	/**
	 * Creates a new XSB Session for a given set of credentials
	 * Performs login, therefore updates the lock mechanism with success/failure
	 * 
	 * @param username
	 * @param password
	 * @return sessionIdentifier with new session
	 * @throws XSBAuthenticationException
	 */
	SessionIdentifier authenticate(String username, String password) throws XSBAuthenticationException;

	/**
	 * Creates a new XSB Session for a given set of credentials
	 * Performs login, therefore updates the lock mechanism with success/failure
	 * 
	 * @param credentials
	 * @return sessionIdentifier with new session
	 * @throws XSBAuthenticationException
	 */
	SessionIdentifier authenticate(Credentials credentials) throws XSBAuthenticationException;

	/**
	 * Creates a new XSB Session for a given set of credentials
	 * Performs login, therefore updates the lock mechanism with success/failure
	 * 
	 * @param credentialsSource
	 * @return sessionIdentifier with new session
	 * @throws XSBAuthenticationException
	 */
	SessionIdentifier authenticate(final CredentialsSource credentialsSource) throws XSBAuthenticationException;

	/**
	 * Creates a new XSB Session for a given set of credentials
	 * Performs login only if nonInteractiveCheck is false, therefore updates the lock mechanism with success/failure
	 * Useful for session pre-checks
	 * 
	 * @param username
	 * @param password
	 * @param nonInteractiveCheck
	 * @return sessionIdentifier with new session
	 * @throws XSBAuthenticationException
	 */
	SessionIdentifier authenticate(String username, String password, boolean nonInteractiveCheck)
			throws XSBAuthenticationException;
	
	/**
	 * Creates a new XSB Session for a given set of credentials using a given locale
	 * Or, If a TOTP should be required by server configuration, a temporary failed login session.
	 * The method parameter <i>locale</i> should be the Locale the user is operating in, in order 
	 * for the returned session to have the data that it needs to be able to ask the user to provide 
	 * a successful TOTP authentication.
	 * 
	 * Performs login, therefore updates the lock mechanism with success/failure.
	 * 
	 * @param username
	 * @param password
	 * @param locale
	 * @return sessionIdentifier with new session
	 * @throws XSBAuthenticationException
	 */
	SessionIdentifier authenticate(String username, String password, Locale locale)
			throws XSBAuthenticationException;
	

	/**
	 * Deletes the XSB Session from SessionDAO
	 * 
	 * If the value of the "sessionCount" property of the user is greater than 
	 * zero after processing the deletion, then this deletion is considered an "internal" 
	 * deletion rather than the result an explicit logout request.
	 * 
	 * @param sessionIdentifier
	 * @return true if successfully deleted
	 * @throws XSBException 
	 * @throws XSBSessionDoesNotExistException 
	 */
	boolean deleteSession(SessionIdentifier sessionIdentifier) throws XSBException, XSBSessionDoesNotExistException;

	/**
	 * Deletes the XSB Session from SessionDAO
	 * 
	 * If the value of the "sessionCount" property of the user is greater than 
	 * zero after processing the deletion, then this deletion is considered an "internal" 
	 * deletion rather than the result an explicit logout request.
	 * 
	 * @param sessionId
	 * @return true if successfully deleted
	 * @throws XSBException 
	 * @throws XSBSessionDoesNotExistException 
	 */
	boolean deleteSession(String sessionId) throws XSBException, XSBSessionDoesNotExistException;

	/**
	 * Creates a new XSB Session for the given user context
	 * 
	 * @throws XSBAuthenticationException
	 */
	SessionIdentifier loginAsUser(UserContext userContext) throws XSBAuthenticationException;

	/**
	 * Creates a new XSB Session for the native admin user
	 */
	SessionIdentifier loginAsNativeAdminUser();

	/**
	 * Notifies the successful login for the given username
	 * 
	 * @param username
	 * @return user
	 */

	UserDTO loginSuccessful(String username);

	/**
	 * Notifies a login failure for the given username
	 * 
	 * @param username
	 * @return user
	 */
	UserDTO loginFailed(String username);

	/**
	 * Generates a security token for username.
	 * 
	 * @param username
	 * @param ttl
	 * @param hash
	 * @param reason
	 * @return the token
	 */
	String createSecureToken(String username, long ttl, int hash, String reason);

	/**
	 * Callers register for password change notifications on the returned watcher, since this
	 * service declares no listener methods of its own.
	 */
	PasswordChangeWatcher getPasswordChangeWatcher();
	/**
	 * Callers register a SuperUserInTotpEnrollmentListener on the returned watcher. Its
	 * whenInEnrollment() callback runs each time notifyInEnrollment() is called on that watcher.
	 */
	SuperUserInTotpEnrollmentWatcher getSuperUserInTotpEnrollmentWatcher();
	
	/**
	 * Only a username is taken, so the answer needs no session and no successful login.
	 */
	boolean isNativeUser(String username);
}
