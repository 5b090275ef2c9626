/*
 * Authenticates users against either the local user store or a tenant's LDAP directory, and turns
 * each successful login into a session held by the session manager. The private authenticate
 * resolves the tenant from the login name and picks the native path (stored password check plus
 * optional admin password-change checks) or the LDAP path (directory search, group lookup and
 * bind). saveSessionData then builds SessionData from the user record or from local records that
 * match the user's LDAP groups, and stores it under "USER_SESSION_DATA". For non-default tenants,
 * a tenant-admin session is created on first need, cached per tenant id and attached to each
 * user's session data. The internal login methods skip password checks and go straight to session
 * creation and saving.
 */
package com.melrotra.dp.xsb.service.authentication.impl;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBOsPasswordExpiredException;
import com.melrotra.dp.xsb.commons.XSBPasswordExpiredException;
import com.melrotra.dp.xsb.commons.XSBPasswordOsPasswordExpiredException;
import com.melrotra.dp.xsb.commons.XSBSessionDoesNotExistException;
import com.melrotra.dp.xsb.commons.auth.Credentials;
import com.melrotra.dp.xsb.commons.auth.CredentialsSource;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.encryption.PasswordEncoder;
import com.melrotra.dp.xsb.commons.web.NonValidatingRestTemplate;
import com.melrotra.dp.xsb.persistence.dao.LdapDAO;
import com.melrotra.dp.xsb.persistence.dao.TenantDAO;
import com.melrotra.dp.xsb.persistence.dao.UserDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.LDAPConfigDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapDTO;
import com.melrotra.dp.xsb.persistence.dto.LdapSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.persistence.dto.UserSearchCriteria;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.authentication.PasswordChangeWatcher;
import com.melrotra.dp.xsb.service.authentication.SessionDeleteCallback;
import com.melrotra.dp.xsb.service.authentication.SuperUserInTotpEnrollmentWatcher;
import com.melrotra.dp.xsb.service.authentication.impl.messages.LogMessages;
import com.melrotra.dp.xsb.service.authentication.impl.messages.Messages;
import com.melrotra.dp.xsb.service.authentication.impl.type.AuthenticationOutput;
import com.melrotra.dp.xsb.service.authentication.impl.type.OsAuthenticationResponse;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.commons.SessionDataFactory;
import com.melrotra.dp.xsb.service.commons.XSBBaseServiceImpl;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@Service
public class AuthServiceImpl extends XSBBaseServiceImpl implements AuthService {
	private static final Logger logger = LoggerFactory.getLogger(AuthServiceImpl.class);
    /**
     * Computed once from the base class when the instance is built; setLogLocale can replace it.
     */
    private Locale logLocale = getLocaleForLog();
    /**
     * Zero disables lockout, because loginFailed locks an account only when the threshold is above
     * zero.
     */
    private static final int DEFAULT_LOCKOUT_THRESHOLD = 0;
    /**
     * Zero means passwords never expire, because getPasswordExpiration computes an expiry only for
     * a positive age.
     */
    private static final int DEFAULT_PASSWORD_AGE = 0; // number of days to expire
    /**
     * The three key names are matched ignoring case when init reads the properties file.
     */
    private static final String LOCKOUT_THRESHOLD = "lockoutThreshold";
    private static final String PASSWORD_AGE = "passwordAge";
    private static final String DEPLOYMENT_TYPE = "deploymentType";

     
    @Autowired
    private EnumMessageSource messages;

    @Autowired
    private AuthenticationFactory authenticationFactory;

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private TenantDAO tenantDAO;

    @Autowired
    private LdapDAO ldapDAO;

    @Autowired
    private SessionDataFactory sessionDataFactory;

    @Autowired
    private SecurityHelper securityHelper;
    
    @Autowired
    private PasswordChangeWatcher passwordChangeWatcher;
    
    
    @Autowired
    private SuperUserInTotpEnrollmentWatcher superUserInTotpEnrollmentWatcher;

    /**
     * Both start at the defaults and are overwritten by init when the properties file sets them.
     */
    private  int lockoutThreshold, passwordAge;
    
    /**
     * Stays true unless the properties file sets deploymentType to a value other than "standard".
     * When it is false, isOsAdminPasswordChangeNeeded returns false without running any command.
     */
    private boolean osPasswordCheck = true;

    /**
     * Replaced by setSessionDeleteCallbacks when callback beans exist, and otherwise stays empty.
     * Iteration locks on the collection object itself.
     */
    private Collection<SessionDeleteCallback> sessionDeleteCallbacks = new ArrayList<>();

    /**
     * Maps a tenant id to that tenant's admin SessionData. This class only adds entries, so a
     * cached admin session is reused by later logins for the same tenant.
     */
    private Map<Long, SessionData> tenantAdminSessions = new HashMap<Long,SessionData>();
    

    public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
    /**
     * Runs after injection and resets both limits before reading the file, so a missing file
     * leaves the defaults. For example, "lockoutThreshold=5" sets the threshold to 5, and
     * "deploymentType=STANDARD" keeps the OS check on because the comparison ignores case.
     */
    @PostConstruct
    public void init() throws Exception {
    	lockoutThreshold = DEFAULT_LOCKOUT_THRESHOLD;
    	passwordAge = DEFAULT_PASSWORD_AGE;
    	
    	// The relative path is resolved against the process working directory.
    	String propertyFile="repository/usr/com.melrotra.dp.xsb.service.authentication.properties";
        File f = new File(propertyFile);
        if (f.exists()) {
        	Properties props = new Properties();
        	props.load(new FileInputStream(propertyFile));
        
        	// walk through the defined properties
        	for (String key: props.stringPropertyNames()) {
        		String value = props.getProperty(key);
        		// A value that is not an integer throws NumberFormatException, which the catch
        		// below absorbs, so that setting keeps its previous value and the loop moves on to
        		// the next key.
        		try {
        			if (key.compareToIgnoreCase(LOCKOUT_THRESHOLD)==0) {
        				lockoutThreshold = Integer.parseInt(value);
                		logger.warn("User account lockout threshold (default): " + lockoutThreshold);
        			} else if (key.compareToIgnoreCase(PASSWORD_AGE)==0) {
            			passwordAge = Integer.parseInt(value);
                		logger.warn("User account password age (default): " + passwordAge);
        			} else if (key.compareToIgnoreCase(DEPLOYMENT_TYPE) == 0) {
        				osPasswordCheck = value.equalsIgnoreCase("standard");
        				logger.warn("Deployment Type : "  + value);
        			}
        		} catch (Exception e) {
        			// do nothing
        		}
        	}
        }
        
    }

    /**
     * Synchronized on this instance so that concurrent first logins for one tenant do not each
     * create an admin session. On a miss it logs in as the tenant admin and reads back the
     * SessionData that saveSessionData stored for that login.
     */
    private synchronized SessionData getTenantAdminSessionDataFromCache(long tenantId) {
        SessionData adminSession = tenantAdminSessions.get(tenantId);
        if(adminSession==null) {
            SessionIdentifier sessID = loginAsTenantAdmin(tenantId);
            adminSession = (SessionData) getSessionManager().getSessionIdentifierProperty( sessID.getID(), "USER_SESSION_DATA");
            tenantAdminSessions.put(tenantId, adminSession);
        }
        return adminSession;
    }

    public AuthServiceImpl(SessionManager sessionManager) {
        initialize(sessionManager);
    }
    /**
     * The public overloads all delegate to the private authenticate, filling in
     * DEFAULT_USER_LOCALE where no locale is given and false where no admin-check flag is given.
     */
    public SessionIdentifier authenticate(String userName, String password, boolean checkAdminPasswordChange) throws XSBAuthenticationException {
        return authenticate(userName, password, DEFAULT_USER_LOCALE, checkAdminPasswordChange);
    }

    public SessionIdentifier authenticate(String userName, String password) throws XSBAuthenticationException {
        return authenticate(userName, password, DEFAULT_USER_LOCALE, false);
    }

    public SessionIdentifier authenticate(String userName, String password, Locale userLocale) {
        return authenticate(userName, password, userLocale, false);
    }

    /**
     * Steps run in order: a null name or password is rejected, the tenant is resolved, one of the
     * two paths creates a session, and saveSessionData attaches user data to it. Every failure
     * surfaces as an XSBAuthenticationException, except the admin password-change exceptions
     * thrown by the native path.
     */
    private SessionIdentifier authenticate(String userName, String password, Locale userLocale, boolean checkAdminPasswordChange) throws XSBAuthenticationException {
        if (null == userName || null == password) {
            logAndThrowAuthException(Messages.MSG_SVC_AUTHEN_USERNAME_PASSWORD_CANNOT_BE_BLANK, null, userLocale, null);
        }
        
        // check if this is a native or ldap user
        AuthUserInfo userInfo = getAuthUserInfo(userName);

        // A name that has no matching record among the tenant's users is sent to LDAP, so an LDAP
        // user needs no local record of their own; only their groups must match local records.
        if (isNativeUser(userInfo)) {
        	authenticateNativeUser(userInfo, password, userLocale, checkAdminPasswordChange);
        } else {
        	authenticateLDAPUser(userInfo, password, userLocale);
        }
             
        // If user is not aunthenticated, the sessionId is null
        if (null == userInfo.getSessionId()) {        	
            logAndThrowAuthException(Messages.MSG_SVC_AUTHEN_CREDENTIAL_NOT_RECOGNIZED, null, userLocale, null);
        }
        
        // save session data
        saveSessionData(userInfo);

        return userInfo.getSessionId();
    }

    /**
     * Relies on getUserByName throwing XSBRecordDoesNotExistException when no name matches; that
     * case counts as not native.
     */
    private boolean isNativeUser(AuthUserInfo userInfo){

    	try {

    		UserDTO user = getUserByName(userInfo);
            return user.isNativeUser();

    	} catch (XSBRecordDoesNotExistException e) {
    		return false;
    	}
    }

    /**
     * The LDAP flag is set first so that getTenantAdminSessionData and saveSessionData later take
     * their LDAP branches. configLDAPSettings finds the entry and collects groups, and the
     * provider then checks the password. A failure in either step gives the same "credential not
     * recognized" error.
     */
    public void authenticateLDAPUser(AuthUserInfo userInfo, String password, Locale userLocale) {
    	// find the correct ldap config from the tenant
    	LDAPConfigDTO ldapConfig = getLDAPConfig(userInfo);
    	userInfo.setLdapUser(true);
    	try {
            configLDAPSettings(ldapConfig, userInfo);
    	} catch (Exception e) {
    		logAndThrowAuthException(Messages.MSG_SVC_AUTHEN_CREDENTIAL_NOT_RECOGNIZED, null, userLocale, e);
    	}
        Authentication request = new UsernamePasswordAuthenticationToken(userInfo.getUserNameForLogin(), password);
        try{
        	AuthenticationProvider provider = authenticationFactory.createAuthenticationProvider(ldapConfig);
        	provider.authenticate(request);
        } catch (Exception e) {
    		logAndThrowAuthException(Messages.MSG_SVC_AUTHEN_CREDENTIAL_NOT_RECOGNIZED, null, userLocale, e);
        }

        // The session map carries the LDAP configuration under its class's simple name.
        Map<String, Object> hMap = new HashMap<String, Object>();
        hMap.put(LDAPConfigDTO.class.getSimpleName(), ldapConfig);
        userInfo.setSessionId(createSession(userLocale, hMap, false));
    }


    /**
     * The checks run before a session is created, so a rejected login leaves no session. Example
     * outcomes with checkAdminPasswordChange set, for a native admin: default password unchanged
     * and OS password expired throws XSBPasswordOsPasswordExpiredException; unchanged with the OS
     * password fine throws XSBPasswordExpiredException; changed with the OS password expired
     * throws XSBOsPasswordExpiredException. Any other case gets a session.
     */
    public void authenticateNativeUser(AuthUserInfo userInfo, String password, Locale userLocale, boolean checkAdminPasswordChange) throws XSBAuthenticationException {
        SessionIdentifier sessionId = null;

        UserDTO userDTO = getUserByName(userInfo);

        // Compares the stored encoded password with the plaintext one through PasswordEncoder.
        if (!PasswordEncoder.validatePassword(userDTO.getUserPassword(), password)) {
            logAndThrowAuthException(Messages.MSG_SVC_AUTHEN_CREDENTIAL_NOT_RECOGNIZED, null, userLocale, null);
        }
        
        if(checkAdminPasswordChange) {
        	if(userDTO.isNativeAdminUser() && !userDTO.isConfigAdminDefaultPasswordChanged()) {
        		if (isOsAdminPasswordChangeNeeded()) {
        			throw new XSBPasswordOsPasswordExpiredException();
        		} else {        			
                    throw new XSBPasswordExpiredException();
        		}
        	} else if(userDTO.isNativeAdminUser() && userDTO.isConfigAdminDefaultPasswordChanged() && isOsAdminPasswordChangeNeeded() ) {
                throw new XSBOsPasswordExpiredException();
        	}
        }
        
        Map<String, Object>  hMap = new HashMap<String, Object>();
        hMap.put(UserDTO.class.getSimpleName(), userDTO);
        sessionId = createSession(userLocale, hMap,false);
        userInfo.setSessionId(sessionId);
    }

	/**
	 * First runs "id serveradmin"; exit status 0 means the account exists, and any other status
	 * returns false. It then posts a form with ltype "system" to a local REST service. The result
	 * is true only when the reply has an authoutput whose exceptionId equals
	 * "PasswordExpiredException". A missing output, a missing or different id, or any exception
	 * during the call all return false.
	 */
	private boolean isOsAdminPasswordChangeNeeded() {
		if (!osPasswordCheck) {
			return osPasswordCheck;
		}
		// check if serveradmin user exists
		int errorCode = 0;
		
		ProcessBuilder processBuilder = new ProcessBuilder("id", "serveradmin");
		try {
			Process cmdProcess = processBuilder.start();
			// waitFor blocks until the id command exits and yields its exit status.
			errorCode=cmdProcess.waitFor();
		} catch (Exception e) {
    		logger.error("AuthServiceImpl: isOsAdminPasswordChangeNeeded: error executing command to check system administrator user");
			logger.error(e.toString());
		}
		if(errorCode == 0) {
			// auth serveradmin for system account
			MultiValueMap<String, String> lMap = new LinkedMultiValueMap<String, String>();
			lMap.add("ltype", "system");
			lMap.add("password","<OS_ADMIN_PASSWORD>");


			HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<MultiValueMap<String, String>>(lMap, null);

			try {
				ResponseEntity<OsAuthenticationResponse> response = new NonValidatingRestTemplate().exchange("https://localhost:8090/emi/api/user", HttpMethod.POST,
						request, OsAuthenticationResponse.class);
				OsAuthenticationResponse osAuthenticationResponse = response.getBody();
				Optional<AuthenticationOutput> authenticationOutputOptional = Optional.ofNullable(osAuthenticationResponse.getAuthoutput());
				if (!authenticationOutputOptional.isPresent()) {
					return false;
				}
				AuthenticationOutput authenticationOutput = authenticationOutputOptional.get();
				Optional<String> exceptionIdOptional = Optional.ofNullable(authenticationOutput.getExceptionId());

				if (!exceptionIdOptional.isPresent() || !(exceptionIdOptional.get().equals("PasswordExpiredException"))) {
					return false;
				} else {
					return true;
				}

			} catch (Exception e) {
				logger.error("AuthServiceImpl: isOsAdminPasswordChangeNeeded: https://localhost:8090/emi/api/user");
				logger.error(e.toString());
				
				return false;
			}
		} else {
			return false;
		}
	}


    /**
     * Indexes every local record by its sourceUserDN, then keeps the records whose DN equals a
     * group name exactly, with case counting. For example, groups ["cn=ops,dc=ex"] and one record
     * with that sourceUserDN give a one-element list. When two records share a DN, the one listed
     * later wins. An exception yields the list built so far.
     */
    private List<UserDTO> getMatchingGroupDTO(List<String> groups) {

    	List<UserDTO> dtos = new ArrayList<UserDTO>();
    	Map<String, UserDTO> userMap = new HashMap<String, UserDTO>();
        try {

        	List<UserDTO> users = userDAO.listAll();
        	for(UserDTO user : users) {
        		if (user.getSourceUserDN() != null) {
        			userMap.put(user.getSourceUserDN(), user);
        		}
        	}
        	for(String group : groups) {
        		if (userMap.containsKey(group)) {
        			dtos.add(userMap.get(group));
        		}
        	}
        } catch (Exception e) { }

        return dtos;
    }

    /**
     * Returns null for the default tenant or when there is no tenant id. LDAP users always get the
     * cached admin session. A native user gets it unless that user is the tenant admin. That
     * exception matters because loginAsTenantAdmin itself ends in saveSessionData; without it, the
     * admin's own login would re-enter the cache lookup and log in again endlessly.
     */
    private SessionData getTenantAdminSessionData(AuthUserInfo userInfo){
    	Long tenantID = userInfo.getTenantId();
    	if (tenantID != null && ! tenantID.equals(TenantDTO.DEFAULT_TENANT_ID)) {
    		if (userInfo.isLdapUser()) {
    			return getTenantAdminSessionDataFromCache(tenantID);
    		} else {
    			UserDTO user = getUserByName(userInfo);
    			long userId = user.getId();
    			UserDTO tenantAdmin = getTenantAdmin(tenantID);
    			long tenantAdminId = tenantAdmin.getId();
    			if (tenantAdminId == userId) {
    				return null;
    			} else {
    				return getTenantAdminSessionDataFromCache(tenantID);
    			}
    		}
    	} else {
    		return null;
    	}

    }

    /**
     * Requires userInfo to already hold a session id. LDAP users keep only the groups that match
     * local records, and having none rejects the login. Native users carry their own record. The
     * result is stored under "USER_SESSION_DATA", the key that createSecureToken and the
     * tenant-admin cache read.
     */
    private void saveSessionData(AuthUserInfo userInfo) {

    	String userName = userInfo.getUserName();
    	SessionData sessData = null;
    	SessionData tenantAdminSessData = getTenantAdminSessionData(userInfo);
    	if (userInfo.isLdapUser()) {
    		// get matching groups
    		List<UserDTO> groups = null;
    		if (userInfo.getProperties().containsKey(AuthUserInfo.GROUP_KEY)) {
    			// The cast expects a List<String>, which is what both group-filling methods store
    			// under GROUP_KEY.
    			groups = getMatchingGroupDTO((List<String>)userInfo.getProperties().get(AuthUserInfo.GROUP_KEY));
    		}
    		if ( groups != null && ! groups.isEmpty()) {
    			logger.debug(messages.getMessage(DEFAULT_USER_LOCALE, LogMessages.LOG_SVC_AUTHEN_USER_SIGNINGROUP, new Object[]{userName, groups.size()}));
    			sessData = sessionDataFactory.newSessionData(userInfo.getSessionId().getID(), userName, null, groups, userInfo.getTenantId(), tenantAdminSessData);
    		}
    		else {
    			logger.warn("User: " + userName + " is not part of LDAP group .");
    			logAndThrowAuthException(Messages.MSG_SVC_AUTHEN_CREDENTIAL_NOT_RECOGNIZED, null, null, null);
    		}
    	} else {
    		UserDTO user = getUserByName(userInfo);
        	sessData = sessionDataFactory.newSessionData(userInfo.getSessionId().getID(),userName, user, null, userInfo.getTenantId(), tenantAdminSessData);
    	}
    	logger.debug("{}", sessData);
    	SessionManager sessMgr = getSessionManager();
    	sessMgr.setSessionIdentifierProperty(userInfo.getSessionId(), "USER_SESSION_DATA", sessData);
    }

    /**
     * Runs every callback before the session is destroyed; a callback that throws is logged, and
     * the remaining callbacks still run.
     */
    private void invokeSessionDeleteCallbacks(String sessionID){
        synchronized(sessionDeleteCallbacks){
            for(SessionDeleteCallback callback : sessionDeleteCallbacks){
                try {
                    callback.beforeSessionDelete(sessionID);
                } catch(Exception e){
                    logger.error("Error in calling beforeSessionDelete", e);
                }
            }
        }
    }

    /**
     * A null id returns false without calling any callback; otherwise the session manager's
     * destroy result is returned.
     */
    public boolean deleteSession(SessionIdentifier sessionId) throws XSBSessionDoesNotExistException {
       if(sessionId==null) {
           return false;
       }
       invokeSessionDeleteCallbacks(sessionId.getID());
       return getSessionManager().destroySession(sessionId);
    }
    public boolean deleteSession(String sessionId) throws XSBSessionDoesNotExistException {
        invokeSessionDeleteCallbacks(sessionId);
        return getSessionManager().destroySession(sessionId);
    }
    /**
     * Only five-character values are parsed: characters 0 to 1 are the language and 3 to 4 the
     * country, and the middle separator is ignored. For example, "en_US" gives language "en" and
     * country "us" before Locale is built. Any other length, or null, gives null.
     */
    public Locale getLocaleFromLangType(String langType){

        if (langType == null)
            return null;

        Locale locale = null;
        try {
            if (langType.length() == 5) {
                String language = langType.substring(0, 2);
                String country = langType.substring(3);

                locale = new Locale(language.toLowerCase(), country.toLowerCase());
            }
        } catch (Exception e) {
            ;
        }
        return locale;
    }

    /**
     * Reads the language of the current session through securityHelper. It returns null when there
     * is no helper, no session data, or a value that getLocaleFromLangType cannot parse;
     * exceptions also end in null.
     */
    public Locale getSessionLocale() {
        Locale locale = null;
        String langType = null;
        String sessionId = null;
        try {
            if (securityHelper != null) {
                if (securityHelper.getSessionData() == null) {
                    return locale;
                }
                langType = securityHelper.getSessionData().getUserLocale();
                sessionId = securityHelper.getSessionId();

                Locale loc = getLocaleFromLangType(langType);
                if (loc != null) locale = loc;
                logger.debug("session: sessionid=" + sessionId + ", langtype=" + langType);
            }
        } catch (Exception e) {
            ;
        }
        return locale;
    }

    /**
     * A null map is replaced by a new one so the locale can always be added. The session locale is
     * fetched here only for the debug log; only the user locale goes into the new session.
     */
    private SessionIdentifier createSession(Locale userLocale, Map<String, Object> hMap, boolean internalLogin){
    	if (hMap == null) {
    		hMap = new HashMap<String,Object>();
    	}
        if (userLocale != null) {
            hMap.put(SessionManager.SessionKeys.SESSION_LOCALE.name(), userLocale);
            Locale lc = getSessionLocale();
            if (lc != null) {
                logger.debug("createsession: userlocale=" + userLocale.getLanguage() + "_" + userLocale.getCountry() + ", sessionlocale=" + lc.getLanguage() + "_" + lc.getCountry());
            } else {
                logger.debug("createsession: userlocale=" + userLocale.getLanguage() + "_" + userLocale.getCountry() + ", sessionlocale=");
            }
        }
    	return getSessionManager().createSession(hMap, internalLogin);
    }

    /**
     * Builds a context source and a filter-based user search from the tenant's configuration.
     * searchForUser fails when the login name is not found, which the caller turns into an
     * authentication error. Group resolution then depends on the server type: OpenLDAP groups are
     * read from each group's member list, and other servers from the user's memberOf attribute.
     */
    private void configLDAPSettings(LDAPConfigDTO ldapConfig, AuthUserInfo userInfo) throws Exception {

        DefaultSpringSecurityContextSource contextSource = authenticationFactory.createContextSource(ldapConfig);

        BindAuthenticator binder = authenticationFactory.createBindAuthenticator(contextSource, ldapConfig);
        FilterBasedLdapUserSearch userSearch = authenticationFactory.createFilterBasedLdapUserSearch(contextSource, ldapConfig);
        binder.setUserSearch(userSearch);

        logger.warn("userSearch:" + userSearch);

        //Find the user and populate the auth object.
        DirContextOperations operations = userSearch.searchForUser(userInfo.getUserNameForLogin());

        logger.debug("Found user :" +userInfo.getUserNameForLogin());

        //Try OPEN LDAP
        if ( LdapUtils.isOpenLDAPServer(contextSource.getReadOnlyContext())){
            logger.debug("Detected openldap server");
            //Get the member information
            LdapTemplate template = new LdapTemplate(contextSource);
            fillGroupInformationForOpenLdapUser(operations, template, userInfo, ldapConfig);
        } else {
            //Non-open ldap mechanism
            fillGroupInformation(operations, userInfo);
        }
    }

    /**
     * Keys each local sourceUserDN by its part before the base DN. Example:
     * "cn=ops,ou=groups,dc=ex,dc=com" with base "dc=ex,dc=com" has the base at index 17, so the
     * index becomes 16 and the key is "cn=ops,ou=groups". When the base is absent or at position
     * 0, the index is not positive and the full DN is its own key. Each group is then looked up,
     * and it is kept when a member value starts with the user's DN.
     */
    private void fillGroupInformationForOpenLdapUser(DirContextOperations operations, LdapTemplate template,
                                                     AuthUserInfo userInfo, LDAPConfigDTO ldapConfig) {

        String userDN = operations.getDn().toString();

        //Get the groups matching what is defined in xsb db...
        List<UserDTO> users = userDAO.listAll();
        Map<String,String> groupSourceDN = new HashMap<String,String>();
        for (UserDTO user : users) {
            if( user.getSourceUserDN() != null) {
                int indexOf = user.getSourceUserDN().indexOf(ldapConfig.getBaseDn())-1;
                if(indexOf>0)
                {
                    groupSourceDN.put(user.getSourceUserDN().substring(0, indexOf), user.getSourceUserDN());
                }
                else
                {
                    groupSourceDN.put(user.getSourceUserDN(), user.getSourceUserDN());
                }
            }
        }

        List<String> groups = new ArrayList<String>();
        String userName;
        for (String grp : groupSourceDN.keySet()) {

            DirContextOperations grpOperations;
            boolean hasUser = false;
            try {
                // A group that cannot be looked up is logged at debug level and skipped, so one
                // bad entry does not fail the login.
                grpOperations = template.lookupContext(grp);
                Object[] userGroups = grpOperations.getObjectAttributes("member");

                if (userGroups != null) {
                	for (Object user  : userGroups) {
                		userName = (String) user;
                		if (userName.startsWith(userDN)) {
                			hasUser = true;
                			logger.debug("Group :" + grp + " has User " + userDN);
                			// The full DN is stored, because getMatchingGroupDTO compares against
                			// the sourceUserDN values exactly.
                			groups.add(groupSourceDN.get(grp));
                		}
                	}           	
                }
            } catch (Exception e) {
                logger.debug("Matching failed :", e);
            }
            
            if (!hasUser) {
            	logger.debug("User :" + userInfo.getUserNameForLogin() + " is not part of  LDAP group :" + grp);
            }
        }

        userInfo.addProperties(AuthUserInfo.GROUP_KEY, groups);
    }

    /**
     * Each memberOf value is taken as a group DN. When the attribute is missing, an empty list is
     * stored, which makes saveSessionData reject the login.
     */
    private void fillGroupInformation(DirContextOperations operations, AuthUserInfo userInfo) {
        Object[] userGroups = operations.getObjectAttributes("memberOf");
        List<String> groups = new ArrayList<String>();

        if (userGroups != null) {
            for (Object grpName  : userGroups) {
                logger.debug("User :" + userInfo.getUserNameForLogin() + " ;Group "+(String)grpName);
                groups.add((String)grpName);
            }
        }
        else {
            logger.debug("User :" + userInfo.getUserNameForLogin() + " is not part of any LDAP group");
        }

        userInfo.addProperties(AuthUserInfo.GROUP_KEY, groups);
    }

    /**
     * Uses the first LDAP entry found for the user's tenant and copies its connection, credential
     * and search settings into a new LDAPConfigDTO. No entry, or any exception, returns null.
     */
    private LDAPConfigDTO getLDAPConfig(AuthUserInfo userInfo) {
        LDAPConfigDTO ldap = null;
        try {

            LdapSearchCriteria criteria = new LdapSearchCriteria();
            criteria.setTenantIds(userInfo.getTenantIdAsList());
            List<LdapDTO> dtos = ldapDAO.searchLdaps(criteria);

            if ( !dtos.isEmpty()) {
                LdapDTO dto = dtos.get(0);
                ldap = new LDAPConfigDTO();
                dto.copyTo(ldap);
                ldap.setUuid(dto.getUuid());
                ldap.setConnection(dto.getConnection());
                ldap.setHost(dto.getHost());
                ldap.setPort(dto.getPort());
                ldap.setUser(dto.getUser());
                ldap.setBaseDN(dto.getBaseDn());
                ldap.setEncSalt(dto.getEncSalt());
                ldap.setEncIv(dto.getEncIv());
                ldap.setEncPassword(dto.getEncPassword());
                ldap.setPropEncrypted(dto.isPropEncrypted());
                ldap.setSSL(dto.isSsl());
                ldap.setUserRdn(dto.getUserRdn());
                ldap.setGroupRdn(dto.getGroupRdn());
                ldap.setUserFilter(dto.getUserFilter());
            }
        }
        catch(Exception e) { }
        return ldap;
    }

    /**
     * Throws on every call, with the message looked up for the code, locale and arguments, so
     * callers can treat a call as the end of their method.
     */
    private void logAndThrowAuthException(Enum<?> code, Object[] args, Locale userLocale, Exception e){

    	throw new XSBAuthenticationException(messages.getMessage(userLocale, code , args));
    }

    // finds the first index of ch that is not preceded by a '\'
    public static int findIndexIgnoringEscapedCharacters(String s, int ch) {
    	if((s == null) || s.isEmpty()) {
    		return -1;
    	}
    	int start =0;
    	int i = 0;
    	int sLen= s.length();
		while(start < sLen) {
			i = s.indexOf(ch, start);
			if(i <= 0) {
				return i;
			}
			if(s.charAt(i-1) != '\\') {
				return i;
			}else {
				start = i+1;
			}
		}
		return -1;
    }

    /**
     * Returns the first native admin in listAll order; when there is none, it throws an
     * authentication exception.
     */
    private String getNativeUserName() {

    	// iterate through users to determine the native user
    	List<UserDTO> users = userDAO.listAll();
    	for (UserDTO user : users) {
    		if (user.isNativeAdminUser()) {
    			return user.getUserName();
    		}
    	}
    	String message = "Can not find native user";
    	logger.warn(message);
    	throw new XSBAuthenticationException(message);

    }

    /**
     * Creates an internal session before resolving the admin name, with no password check.
     */
    public SessionIdentifier loginAsNativeAdminUser(){


        SessionIdentifier sessionId = createSession(DEFAULT_USER_LOCALE, null, true);
        String nativeUser = getNativeUserName();

        AuthUserInfo userInfo= getAuthUserInfo(nativeUser);
        userInfo.setSessionId(sessionId);
        saveSessionData(userInfo);

        return sessionId;
    }

	/**
	 * A null context throws. For LDAP users the name and groups come from the context as given,
	 * with no directory query. For native users the record is read by id, and its name and tenant
	 * id are used. Both end in an internal session with saved session data.
	 */
	public SessionIdentifier loginAsUser(UserContext userContext) throws XSBAuthenticationException {

		if(userContext == null )
		{
			logAndThrowAuthException(Messages.MSG_SVC_AUTHEN_USER_NOT_RECOGNIZED,null,DEFAULT_USER_LOCALE,null);
		}

		AuthUserInfo userInfo = null;
		if(userContext.getLdapUser())
		{
			userInfo = getAuthUserInfo(userContext.getName());
			userInfo.setLdapUser(userContext.getLdapUser());
			if(userContext.getGroups() != null)
				userInfo.addProperties(AuthUserInfo.GROUP_KEY, userContext.getGroups());
		}
		else
		{
			UserDTO user = null;
			try {
	            user = userDAO.read(userContext.getUserId());
	            userInfo = getAuthUserInfo(user.getUserName());
	            userInfo.setTenantId(user.getTenantId());
	         } catch (XSBRecordDoesNotExistException e) {
	            logAndThrowAuthException(Messages.MSG_SVC_AUTHEN_CREDENTIAL_NOT_RECOGNIZED, null, DEFAULT_USER_LOCALE, null);
	         }
		}

		userInfo.setSessionId(createSession(DEFAULT_USER_LOCALE, null, true));
		saveSessionData(userInfo);

		return userInfo.getSessionId();
	}


    /**
     * Used by loginAsTenantAdmin with a tenant-qualified name; no password is checked.
     */
    private SessionIdentifier loginAsNativeUser(String userName) {
    	AuthUserInfo userInfo = getAuthUserInfo(userName);

    	userInfo.setSessionId(createSession(DEFAULT_USER_LOCALE, null, true));
        saveSessionData(userInfo);

        return userInfo.getSessionId();

    }

    /**
     * Returns the first user flagged as admin for the tenant; when there is none, it throws
     * XSBException.
     */
    private UserDTO getTenantAdmin(long tenantId) {


            UserSearchCriteria sC = new UserSearchCriteria();
            sC.setTenantIds(Arrays.asList(tenantId));
            sC.setTenantAdmin(true);
            List<UserDTO> users = userDAO.searchUsers(sC);
            if(users.isEmpty()) {
                throw new XSBException("Could not find admin for tenant: "+tenantId);
            }
            return users.get(0);
    }

    /**
     * Builds the login name as tenant name, slash, admin name before handing it to
     * loginAsNativeUser.
     */
    private SessionIdentifier loginAsTenantAdmin(long tenantId) throws XSBAuthenticationException {
        // find user for tenant admin
        UserDTO tenantAdmin = getTenantAdmin(tenantId);
        TenantDTO tenant= tenantDAO.read(tenantId);
        return loginAsNativeUser(tenant.getName()+"/"+tenantAdmin.getName());

    }


	/**
	 * When the name carries a tenant, its id is looked up. An unknown tenant is logged and
	 * reported as "credential not recognized", so callers cannot tell it apart from a wrong
	 * password. Without a tenant part, the tenant id stays unset.
	 */
	private AuthUserInfo getAuthUserInfo(String userName){
		 AuthUserInfo userInfo = new AuthUserInfo(userName);
		 if(userInfo.getTenantName() != null)
		 {
			try {
				 TenantDTO tDTO = tenantDAO.readByName(userInfo.getTenantName());
		            userInfo.setTenantId(tDTO.getId());
		         } catch (XSBRecordDoesNotExistException e) {
		        	logger.error(messages.getMessage(DEFAULT_USER_LOCALE, Messages.MSG_SVC_TENANT_NOT_RECOGNIZED, new Object[]{userInfo.getTenantName()}));
		            logAndThrowAuthException(Messages.MSG_SVC_AUTHEN_CREDENTIAL_NOT_RECOGNIZED, null, DEFAULT_USER_LOCALE, null);
		         }
		 }
	        return userInfo;
	}

	/**
	 * Fetches the tenant's users and scans them for an exact, case-sensitive name match with the
	 * login name; when none matches, it throws XSBRecordDoesNotExistException.
	 */
	private UserDTO getUserByName(AuthUserInfo userInfo){
		 UserSearchCriteria criteria = new UserSearchCriteria();
         criteria.setTenantIds(userInfo.getTenantIdAsList());
         List<UserDTO> dtos = userDAO.executeSearch(criteria, 0L);

         for (UserDTO dto : dtos) {
             if( userInfo.getUserNameForLogin().equals(dto.getName())) {
                return dto;
            }
        }
        throw new XSBRecordDoesNotExistException(userInfo.getUserNameForLogin());
	}

	protected void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	protected void setLogLocale(Locale logLocale) {
		this.logLocale = logLocale;
	}

	protected void setAuthenticationFactory(
			AuthenticationFactory authenticationFactory) {
		this.authenticationFactory = authenticationFactory;
	}

	protected void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	protected void setTenantDAO(TenantDAO tenantDAO) {
		this.tenantDAO = tenantDAO;
	}

	protected void setLdapDAO(LdapDAO ldapDAO) {
		this.ldapDAO = ldapDAO;
	}

	protected void setSessionDataFactory(SessionDataFactory sessionDataFactory) {
		this.sessionDataFactory = sessionDataFactory;
	}
	 /**
	  * With required set to false, Spring skips this setter when no callback beans exist, leaving
	  * the empty list in place.
	  */
	 @Autowired(required = false)
	 public void setSessionDeleteCallbacks(Collection<SessionDeleteCallback> sessionDeleteCallbacks) {
	        this.sessionDeleteCallbacks = sessionDeleteCallbacks;
	 }

    protected void setTenantAdminSessions(
			Map<Long, SessionData> tenantAdminSessions) {
    	this.tenantAdminSessions = tenantAdminSessions;
	}

	/**
	 * Expects a session whose "USER_SESSION_DATA" was stored by saveSessionData; a session without
	 * it fails on the addToken call.
	 */
	public String createSecureToken(String sessionId, long durationInSec, int accessCount, String apiPath) {
    	SessionData sessData = (SessionData) getSessionManager().getSessionIdentifierProperty( sessionId,   "USER_SESSION_DATA");
    	return sessData.addToken(durationInSec, accessCount, apiPath);
     }
    
    /**
     * Increments the login count, resets failed logins to 0 and stamps the last login. The wrap
     * check sends a count from Integer.MAX_VALUE - 1 (which reaches MAX_VALUE) or from an overflow
     * to a negative value back to 1. Any exception, including an unknown user, returns null.
     */
    public UserDTO loginSuccessful(String userName) {
    	UserDTO user = null;
    	try {
            user = userDAO.readByName(userName);    		
    		UserDTO update = new UserDTO();
    		int count = 0;
    		if(user.getLoginCount() != null) {
    			count =  user.getLoginCount().intValue();
    		}

    		count++;
    		if ( count >= Integer.MAX_VALUE || count <= 0) {
    			count = 1;
    		}
    		update.updateLoginCount(count);    		
    		update.updateLastLogin(new Date().getTime());
    		update.updateFailedLogin(0);    		
    		user = userDAO.updateUser(user.getId(), update);
			getPasswordExpiration(user);
    		return user;
    	} catch(Exception e) {}
    	return null;
    }
    
    /**
     * Increments failed logins and zeroes the login count. With a threshold of 3, the third
     * failure for a user who is not a native admin sets both account-locked and password-expired.
     * With the default threshold of 0, no account is locked. A null name or any exception returns
     * null.
     */
    public UserDTO loginFailed(String userName) {
        UserDTO user = null;
        if(userName == null) {return user;}
            
    	try {
            user = userDAO.readByName(userName);    		
    		UserDTO update = new UserDTO();
    		int count = 0;
    		if(user.getFailedLogin() != null) {
    			count =  user.getFailedLogin().intValue();
    		}
    		count++;
    		if ( count >= Integer.MAX_VALUE || count <= 0) {
    			count = 1;
    		}
    		update.updateFailedLogin(count);    		
    		Long now = new Date().getTime();
    		update.updateLastFailedLogin(now);
    		update.updateLoginCount(0);
    		logger.warn("Login attempt failed " + count + " times for user " + userName + ".");
    		if ( !user.isNativeAdminUser() && 
    				lockoutThreshold > 0 && count >= lockoutThreshold) {
    			update.updateAccountLocked(true);    		
    			update.updatePasswordExpired(true);    
        		logger.warn("User " + userName + " is locked out due to " + count + " failed login attempts.");
    		}
    		user = userDAO.updateUser(user.getId(), update);

			getPasswordExpiration(user);
    		return user;
    	} catch(Exception e) {}
    	return null;
    }
    
    /**
     * A per-user password age wins over the global default. An expiresAt of 0 means no expiry and
     * is set when the age or the last update is not positive. Example: an age of 90 adds 90 * 24 *
     * 60 * 60 * 1000 = 7,776,000,000 milliseconds to lastUpdate. The long cast keeps large ages
     * from overflowing int.
     */
    private void getPasswordExpiration(UserDTO user) {
    	if (user == null) {
    		return;
    	}
    	// fall back to the creation time if the password was never updated
    	Long lastUpdate = user.getLastPasswordUpdate();
    	if (lastUpdate == null) {
    		lastUpdate = user.getCreationTime().getTime();
    	}
    	Long expiresAt = 0L;
    	Integer pwdAge = user.getPasswordAge();
    	if (pwdAge == null) {
    		pwdAge = passwordAge;
    	}
    	if ( pwdAge > 0 && lastUpdate > 0) {
    		// calculate when the password expires
    		expiresAt = lastUpdate + ((long)pwdAge * 24 * 60 * 60 * 1000);
    	}
    	// Writes the effective age back, so a user without their own age shows the global default.
    	user.setPasswordAge(pwdAge);
    	user.setPasswordExpiresAt(expiresAt);
    }

    @Override
    public PasswordChangeWatcher getPasswordChangeWatcher() {
        return passwordChangeWatcher;
    } 

    /**
     * A null argument throws at once from requireNonNull; the login uses the default locale and no
     * admin password check.
     */
    @Override
    public SessionIdentifier authenticate(Credentials credentials) throws XSBAuthenticationException {
        Objects.requireNonNull(credentials);
        return authenticate(credentials.getUsername(), credentials.getPlaintextPassword());
    }

    @Override
    public SessionIdentifier authenticate(CredentialsSource source) throws XSBAuthenticationException {
        Objects.requireNonNull(source);
        return authenticate(source.getCredentials());
    }

    @Override
    public SuperUserInTotpEnrollmentWatcher getSuperUserInTotpEnrollmentWatcher() {
        return superUserInTotpEnrollmentWatcher;
    }

    /**
     * A name with an unknown tenant throws from getAuthUserInfo, while an unknown user in a known
     * tenant returns false.
     */
    @Override
    public boolean isNativeUser(String username) {
        AuthUserInfo userInfo = getAuthUserInfo(username);
        return userInfo != null && isNativeUser(userInfo);
    }
}
