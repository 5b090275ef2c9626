/*
 * Serves the session endpoints. It reads, updates and removes per-user metadata stored under keys
 * of the form type:tenant:name, checking each key's shape, user type and tenant. It also decides
 * whether the session user may change a given key. A session user resource is built by calling
 * this same server's user REST endpoint with the caller's session headers, then adding links and
 * the stored metadata. Password and username changes are posted to that endpoint, and its JSON
 * error bodies become typed exceptions. Each call reads session state from the SessionManager
 * under "USER_SESSION_DATA". Global preference reads fall back to null or "default" when the
 * lookup fails.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.api.screen.resource.ScreensResource;
import com.melrotra.dp.xsb.api.security.domain.PasswordChangeData;
import com.melrotra.dp.xsb.api.security.domain.XSBDuplicateUserException;
import com.melrotra.dp.xsb.api.security.domain.XSBPasswordTooLongException;
import com.melrotra.dp.xsb.api.security.domain.XSBPasswordTooShortException;
import com.melrotra.dp.xsb.api.security.domain.XSBUserNameNotValidException;
import com.melrotra.dp.xsb.api.security.resource.UserResource;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.session.controller.SessionController;
import com.melrotra.dp.xsb.api.endeavour.session.resource.LoginRequest;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.TenantDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dao.UserMetadataDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.PreferenceDTO;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.persistence.dto.UserMetadataDTO;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class SessionProvider {

    @Autowired
    private UserMetadataDAO userMetadataDAO;

    @Autowired
    private TenantDAO tenantDAO;

    @Autowired
    private UserDAO userDAO;

    /**
     * Calls back into this server's own REST endpoints, using URLs built from the incoming
     * request's scheme, host and port.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * Holds per-session properties. The session data and the LDAP configuration are both read from
     * it by session id.
     */
    @Autowired
    private SessionManager sessionManager;

    /**
     * Records the outcome of password and username changes.
     */
    @Autowired
    private SessionLogger sessionLogger;

    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    private static final Logger logger = LoggerFactory.getLogger(SessionProvider.class);

    /**
     * Filled with a numeric id. For example, 42 gives /api/security/user/42.
     */
    private static final String ENDPOINT_API_SECURITY_USER_FORMAT = "/api/security/user/%s";

    @SuppressWarnings("unused")
    private static final String ENDPOINT_API_METADATA_FORMAT = "api/endeavour/session/metadata/%s";

    @SuppressWarnings("unused")
    private static final String ENDPOINT_API_METADATA = "api/endeavour/session/metadata";

    private static final String ENDPOINT_API_LDAP_FORMAT = "/api/ldap/%s";//NOSONAR

    private static final String ENDPOINT_API_SECURITY_USER = "/api/security/user";

    private static final String LINK_LDAP = "ldap";

    private static final String LINK_CHANGEMETADATA = "changeMetadata";

    private static final String LINK_CHANGEMETADATAWITHKEY = "changeMetadataForKey";

    private static final String LINK_CHANGEPASSWORD = "changePassword";

    private static final String USER_ENDPOINT = "api/security/user";

    private static final String USER_ADMIN = "admin";

    private static final String USER_SPPADMIN = "isppadmin";

    private static final String SCREEN_ENDPOINT = "api/screen";

    private static final String SCREEN_URL_FMT = "%s://%s:%d/%s";

    /**
     * Type, tenant id and user name. For example, ("LDAP_USER", 5, "bob") gives LDAP_USER:5:bob,
     * the same shape metadataKeyPattern splits apart.
     */
    private static final String METADATA_KEY_FMT = "%s:%s:%s";

    /**
     * Group 1 is the type (no whitespace), group 2 the tenant digits and group 3 the name, which
     * may be empty or contain spaces. Because group 1 is greedy, "x:1:2:y" splits as type "x:1",
     * tenant 2 and name "y".
     */
    Pattern metadataKeyPattern = Pattern.compile("^(\\S+):(\\d+):(.*)$");

    /**
     * To check whether the current user have the necessary permission to perform create/update/delete operations on the
     * metadata
     * 
     * @param request - Http Servlet Request
     * @param key - Metadata Key
     * @return boolean depends on the user permission
     */
    public boolean hasMetadataPermission(HttpServletRequest request, String key) {
        // either a native admin user or the key user
        if (isNativeAdminUser(request) || requestMatchesKeyUser(request, key)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the session's user context, so it expects session data to be stored for the request's
     * session id.
     */
    private boolean isNativeAdminUser(HttpServletRequest request) {
        UserContext userContext = getUserContext(request);
        // Only a non-LDAP account whose name is exactly USER_SPPADMIN qualifies. getLdapUser is
        // unboxed here.
        if (!userContext.getLdapUser() && userContext.getName().equals(USER_SPPADMIN)) {
            // it's an admin
            return true;
        }
        return false;
    }

    /**
     * Grants access when the name part of the key equals the session user's name. The name
     * comparison is case-sensitive, but the full key is compared ignoring case.
     */
    private boolean requestMatchesKeyUser(HttpServletRequest request, String key) {
        // Null when the key does not match the pattern, which makes the check below fail.
        String usernameKey = getNameFromMetadataKey(key);
        SessionData sessionData = getSessionData(SessionUtility.getSessionId(request));
        UserContext userContext = sessionData.getUserContext();
        // a valid key must also name the session user's type and tenant; an invalid one is refused as such later
        if (usernameKey != null && usernameKey.equals(userContext.getName()) && (!isValidMetadataKey(key)
                || key.equalsIgnoreCase(String.format(METADATA_KEY_FMT, sessionData.getUserType(), sessionData.getTenantId(), usernameKey)))) {
            return true;
        }
        return false;
    }

    /**
     * Matches the key as given, without the trim that isValidMetadataKey applies.
     */
    private String getNameFromMetadataKey(String key) {
        Matcher m = metadataKeyPattern.matcher(key);
        if (m.matches()) {
            return m.group(3);
        }
        return null;
    }

    private UserContext getUserContext(HttpServletRequest request) {
        String sessionId = SessionUtility.getSessionId(request);
        SessionData sessionData = getSessionData(sessionId);
        return sessionData.getUserContext();
    }

    /**
     * To validate the user permission to perform create/update/delete operations on the metadata
     * 
     * @param request - Http Servlet Request
     * @param key - Metadata Key
     * 
     */
    public void assertMetadataPermission(HttpServletRequest request, String key) {
        // Turns a false permission result into XSBAuthorizationException.
        if (!this.hasMetadataPermission(request, key))
            throw new XSBAuthorizationException();
    }

    /**
     * 
     * To update the session user metadata
     * 
     * @param metadata - User Metadata Resource Object
     * @param metadataKey - Metadata Key
     * @return User Metadata Resource Object with the Metadata updated
     */
    public UserMetadata updateMetadata(UserMetadata metadata, String metadataKey) {

        // Checks the key's shape, user type and tenant, but not that metadata already exists under
        // it.
        assertValidMetadataKey(metadataKey);
        UserMetadata retVal = new UserMetadata();
        // The returned resource carries whatever map the DAO reports after the update, not the map
        // passed in.
        retVal.setMetadata(userMetadataDAO.updateMetadata(metadata.getMetadata(), metadataKey).getMetadata());
        setUserMetadataLinks(retVal, metadataKey);
        return retVal;
    }

    /**
     * 
     * To remove the session user metadata with the given metadata key
     * 
     * @param metadataKey
     */
    public void removeMetadata(String metadataKey) {

        // Passes the key straight to the DAO with no validation or existence check.
        this.userMetadataDAO.removeMetadata(metadataKey);
    }

    /**
     * 
     * To get the session user metadata with the given metadata key
     * 
     * @param metadataKey
     * @return UserMetadata Resource
     */
    public UserMetadata getMetadata(String metadataKey) {

        assertValidMetadataKey(metadataKey);
        // Absence of a record becomes XSBMetadataNotFoundException before the DAO read runs.
        assertMetadataExists(metadataKey);
        Map<String, Object> data = this.userMetadataDAO.getMetadata(metadataKey).getMetadata();
        UserMetadata retVal = new UserMetadata();
        retVal.setMetadata(data);
        setUserMetadataLinks(retVal, metadataKey);
        return retVal;
    }

    /**
     * To get the all the details about the logged in user
     * 
     * @param request - Http Servlet Request Object
     * @param username - UserName
     * @param sessData - Session Data Object
     * @param sessionID - Session Identifier
     * @return SessionUserResource which contains the session user details
     */
    public SessionUserResource getUserResource(HttpServletRequest request, String username, SessionData sessData,
            SessionIdentifier sessionID) {

        SessionUserResource retVal = null;
        // LDAP sessions are looked up by their first group id; native sessions use the stored user
        // id.
        if (SessionUtility.isLdapUser(sessData)) {
            retVal = getLdapUserResource(request, username, sessionID, sessData);

        } else {
            retVal = getNativeUserResource(request, sessData.getUser().getId(), sessionID);
        }

        // Runs for both kinds, so the metadata key uses the type, tenant and name already set on
        // the resource.
        this.processMetadata(retVal);

        return retVal;
    }

    private SessionUserResource getNativeUserResource(HttpServletRequest request, Long userId,
            SessionIdentifier sessionId) {

        SessionUserResource retVal = getLoginUser(request, userId, sessionId);
        this.setNativeUserResourceLinks(retVal, userId);

        return retVal;
    }

    /**
     * Fetches the user from this server's own user endpoint and returns the response body.
     */
    private SessionUserResource getLoginUser(HttpServletRequest request, Long userId, SessionIdentifier sessionID) {
        String userUrl = String.format("%s://%s:%d" + ENDPOINT_API_SECURITY_USER_FORMAT, request.getScheme(),
                request.getServerName(), request.getServerPort(), userId);
        userUrl = HttpUtil.replaceHttpsWithHttp(userUrl);

        sessionLogger.logInfo("####SPP-12909 - SessionProvider::getLoginUser(): userUrl = " + userUrl);

        // Forwards the session id together with headers taken from the incoming request.
        HttpEntity<Object> clientRequest = HttpUtil.getHttpRequestWithProxiedHeaders(sessionID.getID(), request);

        HttpEntity<SessionUserResource> response = null;
        // Only 4xx client errors are caught. Other exceptions from the exchange reach the caller
        // unchanged.
        try {
            response = this.restTemplate.exchange(userUrl, HttpMethod.GET, clientRequest, SessionUserResource.class);
        } catch( HttpClientErrorException ex) {
            String exceptionText = ex.getResponseBodyAsString();
            // The response body's text decides the exception. A body naming
            // XSBUnknownAddressHostHeaderException gives XSBUnknownHostAddressException, and any
            // other 4xx gives XSBInvalidDomainException.
            if (exceptionText != null && exceptionText.contains("XSBUnknownAddressHostHeaderException")) {
                throw new XSBUnknownHostAddressException("Unknown NAT address - please add one to SPP addresses in global preferences (response body: " + exceptionText + ").", ex);
            } else {
                throw new XSBInvalidDomainException("Unknown domain - please add one to SPP addresses in global preferences (response body: " + exceptionText + ").", ex);
            }
        }
        if (response == null) {
            sessionLogger.logInfo("####SPP-12909 - SessionProvider::getLoginUser(): response is null");
        }

        return response.getBody();
    }

    /**
     * Stores the derived key on the resource and loads its metadata through the DAO, with no
     * existence check.
     */
    private void processMetadata(SessionUserResource resource) {
        String mdKey = createMetadataKey(resource);
        resource.setMetadataKey(mdKey);
        resource.setMetadata(this.userMetadataDAO.getMetadata(mdKey).getMetadata());

    }

    private String createMetadataKey(UserResource resource) {
        return String.format(METADATA_KEY_FMT, resource.getType(), resource.getTenantId(), resource.getName());
    }

    /**
     * Both a null DTO and XSBRecordDoesNotExistException count as absent.
     */
    private boolean metadataExists(String key) {
        try {
            UserMetadataDTO dto = this.userMetadataDAO.readByName(key);
            if (dto == null) {
                return false;
            }
            return true;
        } catch (XSBRecordDoesNotExistException e) {
            return false;
        }

    }

    private void assertMetadataExists(String key) {
        if (metadataExists(key))
            return;
        throw new XSBMetadataNotFoundException();
    }

    /**
     * Trims the key first. A digit run too large for a long makes Long.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    private boolean isValidMetadataKey(String key) {
        Matcher m = metadataKeyPattern.matcher(key.trim());
        return (m.matches() && isValidUserType(m.group(1)) && isValidTenant(Long.valueOf(m.group(2))));
    }

    /**
     * Fails in order: pattern mismatch, then unknown user type, then unknown tenant. Each failure
     * throws XSBInvalidMetadataKey.
     */
    private void assertValidMetadataKey(String key) {
        Matcher m = metadataKeyPattern.matcher(key.trim());

        if (!m.matches()) {
            throw new XSBInvalidMetadataKey();
        }

        assertValidUserType(m.group(1));
        assertValidTenant(Long.valueOf(m.group(2)));
    }

    @SuppressWarnings("unused")
    private boolean isValidUser(Long id) {
        try {
            UserDTO dto = this.userDAO.read(id);

            if (dto == null) {
                return false;
            }
            return true;
        } catch (XSBRecordDoesNotExistException e) {
            return false;
        }
    }

    @SuppressWarnings("unused")
    private void assertValidUser(Long id) {
        if (isValidUser(id))
            return;
        throw new XSBInvalidMetadataKey(String.format("Invalid User Id (%s)", id));
    }

    /**
     * The default tenant is accepted without a DAO read. Any other id must be readable from the
     * tenant DAO.
     */
    private boolean isValidTenant(Long id) {
        if (TenantDTO.DEFAULT_TENANT_ID.equals(id))
            return true;
        try {
            TenantDTO dto = this.tenantDAO.read(id);
            if (dto == null) {
                return false;
            }
            return true;
        } catch (XSBRecordDoesNotExistException e) {
            return false;
        }
    }

    private void assertValidTenant(Long id) {
        if (isValidTenant(id))
            return;
        throw new XSBInvalidMetadataKey(String.format("Invalid Tenant Id (%s)", id));
    }

    /**
     * Upper-cases the type before the enum lookup, so "ldap_user" counts the same as LDAP_USER.
     * valueOf either returns a constant or throws, so the result depends only on the catch.
     */
    private boolean isValidUserType(String type) {
        try {
            if (UserDTO.UserType.valueOf(type.toUpperCase()) != null) {
                return true;
            }
        } catch (IllegalArgumentException e) {
            // not a known user type
            return false;
        }
        return false;
    }

    private void assertValidUserType(String type) {
        if (isValidUserType(type))
            return;
        throw new XSBInvalidMetadataKey(String.format("Invalid User Type (%s)", type));
    }

    /**
     * 
     * To get all the screens allowed for the user and tenant
     * 
     * @param request - Http Servlet Request Object
     * @param sessionId - Session Identifier
     * @return ScreensResource which contains all the screens owned by the session user
     */
    public ScreensResource getUserScreens(HttpServletRequest request, String sessionId) {
        // Asks this server's screen endpoint for the screens and returns the body. Errors from the
        // exchange are not caught.
        String screenUrl =
                String.format(SCREEN_URL_FMT, request.getScheme(), request.getServerName(), request.getServerPort(),
                        SCREEN_ENDPOINT);
        screenUrl = HttpUtil.replaceHttpsWithHttp(screenUrl);

        // Sends only session-id headers, unlike getLoginUser, which also copies headers from the
        // incoming request.
        HttpEntity<Object> clientRequest = HttpUtil.getHttpRequestWithHeaders(sessionId);
        return this.restTemplate
                .exchange(screenUrl, HttpMethod.GET, clientRequest, ScreensResource.class)
                .getBody();
    }

    /**
     * Posts the password change data to the user endpoint for userId. On success it logs through
     * sessionLogger; a 4xx error becomes a typed XSBException.
     */
    public void changeUserPassword(HttpServletRequest request, LoginRequest loginRequest,
            long userId, String sessionID, String locale) {
        String PWCHANGE_URL_FMT = "%s://%s:%d/%s/%d?action=changePassword";
        String pwChangeUrl =
                String.format(PWCHANGE_URL_FMT, request.getScheme(),
                        request.getServerName(), request.getServerPort(), USER_ENDPOINT, userId);
        pwChangeUrl = HttpUtil.replaceHttpsWithHttp(pwChangeUrl);

        HttpEntity<PasswordChangeData> clientRequest =
                HttpUtil.getHttpRequestWithHeaders(loginRequest.getPasswordChangeData(), sessionID, locale);
        // Session data is read before the call so that both the success and the failure log
        // entries can include it.
        SessionData sessData = getSessionData(sessionID);
        UserContext userCtx = sessData.getUserContext();
        try {
            restTemplate.exchange(pwChangeUrl, HttpMethod.POST, clientRequest, String.class);
            sessionLogger.logChangePasswordSuccess(request, sessData, userCtx);
        } catch (HttpClientErrorException e) {
            // Only the path where the body is null logs a failure. A parseable body is turned into
            // a typed exception instead.
            String responseBody = e.getResponseBodyAsString();
            if (responseBody == null) {
                sessionLogger.logChangePasswordFailure(request, sessData, userCtx);
                throw new XSBPasswordChangeException("Error occurred while changing password.", e);
            }
            try {
                ObjectMapper mapper = new ObjectMapper();
                @SuppressWarnings("unchecked")
                Map<String, String> error = mapper.readValue(responseBody, Map.class);
                // Generate an exception with "nicely displayable" text message and ID
                XSBException newError = toXsbPasswordException(error);
                // The server's description becomes the displayed message, and the flag marks it as
                // already translated.
                newError.setLocalizedMessage(error.get("description"));
                newError.setExcTranslationDone(true);
                // XSBException is unchecked, because the method declares no throws. So it escapes
                // the IOException catch below.
                throw newError;
            } catch (IOException e1) {
                // A body that is not valid JSON gives a generic password-change exception carrying
                // the client error's message.
                throw new XSBPasswordChangeException("Error occurred while changing password: " + e.getMessage() + ".",
                        e1);
            }
        }
    }

    /**
     * Matches the error id against exception simple names. For example,
     * "XSBPasswordTooShortException" gives that type, and an unknown or missing id gives
     * XSBPasswordChangeException.
     */
    private static XSBException toXsbPasswordException(Map<String, String> error) {
        String id = error.get("id");
        if(XSBPasswordTooShortException.class.getSimpleName().equals(id)) {
            return new XSBPasswordTooShortException();
        } else if (XSBPasswordTooLongException.class.getSimpleName().equals(id)) {
            return new XSBPasswordTooLongException();
        } else if (XSBDuplicateUserException.class.getSimpleName().equals(id)) {
            return new XSBDuplicateUserException();
        } else if (XSBUserNameNotValidException.class.getSimpleName().equals(id)) {
            return new XSBUserNameNotValidException();
        }
        return new XSBPasswordChangeException();
    }

    /**
     * Recognises the duplicate-user and invalid-name ids. Any other id, including null, also gives
     * XSBUserNameNotValidException.
     */
    private static XSBException toXsbUsernameException(Map<String, String> error) {
        String id = error.get("id");
        if (XSBDuplicateUserException.class.getSimpleName().equals(id)) {
            return new XSBDuplicateUserException();
        } else if (XSBUserNameNotValidException.class.getSimpleName().equals(id)) {
            return new XSBUserNameNotValidException();
        }
        // Default generic exception
        return new XSBUserNameNotValidException();
    }

    /**
     * Posts the whole LoginRequest to the user endpoint for userId with action=changeUsername. The
     * outcome is logged with the new name.
     */
    public void changeUsername(HttpServletRequest request, LoginRequest passwordChangeData,
            long userId, String sessionID, String newUsername, String locale) {
        String PWCHANGE_URL_FMT = "%s://%s:%d/%s/%d?action=changeUsername";
        String pwChangeUrl =
                String.format(PWCHANGE_URL_FMT, request.getScheme(),
                        request.getServerName(), request.getServerPort(), USER_ENDPOINT, userId);
        pwChangeUrl = HttpUtil.replaceHttpsWithHttp(pwChangeUrl);

        HttpEntity<LoginRequest> clientRequest =
                HttpUtil.getHttpRequestWithHeaders(passwordChangeData, sessionID, locale);
        SessionData sessData = getSessionData(sessionID);
        UserContext userCtx = sessData.getUserContext();
        try {
            restTemplate.exchange(pwChangeUrl, HttpMethod.POST, clientRequest, String.class);
            sessionLogger.logChangeUsernameSuccess(request, sessData, userCtx, newUsername);
        } catch (HttpClientErrorException e) {
            String responseBody = e.getResponseBodyAsString();
            if (responseBody == null) {
                sessionLogger.logChangeUsernameFailure(request, sessData, userCtx, newUsername);
                throw new XSBUsernameChangeException();
            }
            try {
                ObjectMapper mapper = new ObjectMapper();
                @SuppressWarnings("unchecked")
                Map<String, String> error = mapper.readValue(responseBody, Map.class);
                XSBException newError = toXsbUsernameException(error);
                newError.setLocalizedMessage(error.get("description"));
                newError.setExcTranslationDone(true);
                throw newError;
            } catch (IOException e1) {
                // Unparseable error bodies give a plain XSBUsernameChangeException without the
                // server's message.
                throw new XSBUsernameChangeException();
            }
        }
    }

    /**
     * The cast assumes the property, when present, is SessionData. A missing property yields null.
     */
    private SessionData getSessionData(String sessionID) {
        return (SessionData) sessionManager.getSessionIdentifierProperty(sessionID, "USER_SESSION_DATA");
    }

    /**
     * Null when the session holds no LDAPConfigDTO under that class's simple name.
     */
    private Long getLdapId(SessionIdentifier sessionId) {

        Object object =
                sessionManager.getSessionIdentifierProperty(sessionId, LDAPConfigDTO.class.getSimpleName());
        if (object != null && object instanceof LDAPConfigDTO) {
            return ((LDAPConfigDTO) object).getId();
        }
        return null;
    }

    /**
     * The first group id stands in as the user id for the lookup, for the self link and for
     * userId. The name, type and LDAP server id are then overwritten from the session.
     */
    private SessionUserResource getLdapUserResource(HttpServletRequest request, String username,
            SessionIdentifier session, SessionData data) {
        Long ldapID = getLdapId(session);
        // An empty group list makes get(0) throw IndexOutOfBoundsException.
        Long groupID = data.getGroupIds().get(0);
        SessionUserResource user = getLoginUser(request, groupID, session);
        user.setName(username);
        user.setLdapServerId(ldapID);
        user.setType(UserDTO.UserType.LDAP_USER.toString());
        user.setUserId(groupID.toString());
        this.setLdapUserResourceLinks(user, ldapID, groupID);
        return user;
    }

    /**
     * Native users get self, up, changeMetadata, changeMetadataForKey and changePassword links.
     */
    private void setNativeUserResourceLinks(UserResource user, Long userId) {
        String selfHref = createUserSelfHref(userId);
        String upHref = createUserUpHref();
        String changeMetadata = createChangeMetadataHref(user);
        String changePassword = createChangePasswordHref(userId);
        LinkHash links = new LinkHash(selfHref, upHref);
        user.setLinks(links);
        links
                .add(LINK_CHANGEMETADATA)
                .with("rel", "action")
                .withHref(changeMetadata);
        links
                .add(LINK_CHANGEMETADATAWITHKEY)
                .with("rel", "action")
                .withHref(createChangeMetadataWithKeyHref());
        links
                .add(LINK_CHANGEPASSWORD)
                .with("rel", "action")
                .withHref(changePassword);

    }

    /**
     * LDAP users get self, up, a related ldap link, changeMetadata and changeMetadataForKey, but
     * no changePassword link.
     */
    private void setLdapUserResourceLinks(UserResource user, Long ldapID, Long groupId) {
        String selfHref = createUserSelfHref(groupId);
        String upHref = createUserUpHref();
        String ldapHref =
                getBuilder(String.format(ENDPOINT_API_LDAP_FORMAT, ldapID))
                        .build().encode().toUriString();
        String changeMetadata = createChangeMetadataHref(user);

        LinkHash links = new LinkHash(selfHref, upHref);
        links.add(LINK_LDAP).withRelatedHref(ldapHref);
        links
                .add(LINK_CHANGEMETADATA)
                .with("rel", "action")
                .withHref(changeMetadata);
        links
                .add(LINK_CHANGEMETADATAWITHKEY)
                .with("rel", "action")
                .withHref(createChangeMetadataWithKeyHref());
        user.setLinks(links);
    }

    /**
     * The link's href is the metadata-key path on the controller's base URI, with rel "self".
     */
    private void setUserMetadataLinks(UserMetadata metadata, String metadataKey) {
        LinkHash links = new LinkHash();
        String self =
                getBuilder(String.format(ENDPOINT_API_METADATA_FORMAT, metadataKey))
                        .build().encode().toUriString();
        links.add("self").withHref(self).with("rel", "self");
        metadata.setLinks(links);
    }

    private String createChangePasswordHref(Long userId) {
        // For example, id 42 gives /api/security/user/42?action=changePassword.
        return getBuilder(String.format(ENDPOINT_API_SECURITY_USER_FORMAT, userId))
                .queryParam("action", LINK_CHANGEPASSWORD)
                .build().encode().toUriString();
    }

    private String createChangeMetadataHref(UserResource resource) {
        // The key is derived from the resource's type, tenant and name, so these must be set
        // before the links are built.
        String key = createMetadataKey(resource);
        return getBuilder(String.format(ENDPOINT_API_METADATA_FORMAT, key))
                .queryParam("action", LINK_CHANGEMETADATA)
                .build().encode().toUriString();
    }

    private String createChangeMetadataWithKeyHref() {
        // The key-less metadata path, with action=changeMetadata.
        return getBuilder(ENDPOINT_API_METADATA)
                .queryParam("action", LINK_CHANGEMETADATA)
                .build().encode().toUriString();
    }

    private String createUserUpHref() {
        return getBuilder(ENDPOINT_API_SECURITY_USER).build()
                .encode().toUriString();
    }

    private String createUserSelfHref(Long id) {
        return getBuilder(String.format(ENDPOINT_API_SECURITY_USER_FORMAT, id)).build()
                .encode().toUriString();
    }

    /**
     * Returns null for the default tenant without a DAO read. Other ids are read directly, and a
     * DAO exception reaches the caller.
     */
    public String getTenantName(Long tenantId) {
        String tName = null;
        if (!TenantDTO.DEFAULT_TENANT_ID.equals(tenantId)) {
            TenantDTO tDTO = this.tenantDAO.read(tenantId);
            tName = tDTO.getName();
        }
        return tName;
    }

    /**
     * Takes scheme, host and port from the SessionController link and replaces the whole path with
     * the one given.
     */
    private static UriComponentsBuilder getBuilder(String path) {
        return WebMvcLinkBuilder.linkTo(SessionController.class)
                .toUriComponentsBuilder()
                .replacePath(path);
    }

    public Integer getUIInactivityTimeout() {
        // Null when the preference lookup fails. The cast assumes an Integer value.
        return (Integer) this.getPreferenceValue("pref.userinterface.inactivitytimeout");
    }

    public String getOperationsCenterURL() {
        // Returns null both when the value is unset and when the lookup fails.
        if (isDefaultValue("pref.integration.operationscenterurl"))
            return null;
        else
            return (String) this.getPreferenceValue("pref.integration.operationscenterurl");
    }

    public Integer getPasswordMinLength() {
        return (Integer) this.getPreferenceValue("pref.security.user.passwordrule.minimumLength");
    }

    public boolean isWinRMSSL() {
        // True only when the winrm port preference has a non-null value. A failed lookup counts as
        // default and gives false.
        return !this.isDefaultValue("pref.general.deploy.port.winrm");
    }

    /**
     * Any exception, including a null DTO or value wrapper, is logged and treated as a default
     * value.
     */
    public boolean isDefaultValue(String key) {
        try {
            PreferenceDTO dto = this.preferenceServiceFactory.getService().get(key);
            if (dto.getValue().getValue() == null)
                return true;
            else
                return false;
        } catch (Exception e) {
            logger.error("Unable to get global preference: " + key);
            logger.error(e.getMessage());
            return true;
        }
    }

    /**
     * Logs the key and message of any failure and returns null instead of throwing.
     */
    public Object getPreferenceValue(String key) {
        try {
            return this.preferenceServiceFactory.getService().getValue(key);
        } catch (Exception e) {
            logger.error("Unable to get global preference: " + key);
            logger.error(e.getMessage());
            return null;
        }
    }

    /**
     * Same fallback as getPreferenceValue, but returns the whole DTO.
     */
    public PreferenceDTO getPreference(String key) {
        try {
            return this.preferenceServiceFactory.getService().get(key);
        } catch (Exception e) {
            logger.error("Unable to get global preference: " + key);
            logger.error(e.getMessage());
            return null;
        }
    }

    // ACCESSORS and MUTATORS
    public UserMetadataDAO getUserMetadataDAO() {
        return userMetadataDAO;
    }

    /**
     * These setters allow the injected collaborators to be replaced after construction.
     */
    public void setUserMetadataDAO(UserMetadataDAO userMetadataDAO) {
        this.userMetadataDAO = userMetadataDAO;
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public TenantDAO getTenantDAO() {
        return tenantDAO;
    }

    public void setTenantDAO(TenantDAO tenantDAO) {
        this.tenantDAO = tenantDAO;
    }

    public UserDAO getUserDAO() {
        return userDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    public SessionLogger getSessionLogger() {
        return sessionLogger;
    }

    public void setSessionLogger(SessionLogger sessionLogger) {
        this.sessionLogger = sessionLogger;
    }

    public PreferenceServiceFactory getPreferenceServiceFactory() {
        return preferenceServiceFactory;
    }

    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }

}
