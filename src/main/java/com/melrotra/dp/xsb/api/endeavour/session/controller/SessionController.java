/*
 * Serves the session endpoints: login, logout, license upload and install, user metadata and
 * OPTIONS. A login POST takes the user name and password from the Authorization header,
 * authenticates them, and adds a TOTP check for native users. It then builds a LoginResponse from
 * the stored session data, and can change the OS password, the account password or the username on
 * the way. The Referer check and the OS password change run before authentication, while expiry
 * rules apply after the session exists. The only shared state is useServerTime, set once by init
 * and copied into each full login response.
 */
package com.melrotra.dp.xsb.api.endeavour.session.controller;

import com.melrotra.dp.xsb.api.screen.resource.ScreensResource;
import com.melrotra.dp.xsb.api.security.domain.XSBDuplicateUserException;
import com.melrotra.dp.xsb.api.security.domain.XSBPasswordTooLongException;
import com.melrotra.dp.xsb.api.security.domain.XSBPasswordTooShortException;
import com.melrotra.dp.xsb.api.security.domain.XSBUserNameNotValidException;
import com.melrotra.dp.xsb.mfa.totp.service.TotpService;
import com.melrotra.dp.xsb.api.commons.exception.XSBMissingSessionidException;
import com.melrotra.dp.xsb.api.commons.web.cors.Origin;
import com.melrotra.dp.xsb.api.endeavour.session.cors.CorsService;
import com.melrotra.dp.xsb.api.endeavour.session.domain.CommandOutput;
import com.melrotra.dp.xsb.api.endeavour.session.domain.OsChangePasswordResponse;
import com.melrotra.dp.xsb.api.endeavour.session.domain.PreferenceResource;
import com.melrotra.dp.xsb.api.endeavour.session.domain.SessionLogger;
import com.melrotra.dp.xsb.api.endeavour.session.domain.SessionProvider;
import com.melrotra.dp.xsb.api.endeavour.session.domain.SessionUserResource;
import com.melrotra.dp.xsb.api.endeavour.session.domain.SessionUtility;
import com.melrotra.dp.xsb.api.endeavour.session.domain.UserMetadata;
import com.melrotra.dp.xsb.api.endeavour.session.domain.UserMetadataKey;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBIncorrectlyFormattedCredentialsException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBInvalidNewPasswordException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBInvalidNewUsernameException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBMissingCredentialsException;
import com.melrotra.dp.xsb.api.endeavour.session.domain.XSBMissingPasswordDataException;
import com.melrotra.dp.xsb.api.endeavour.session.exception.XSBSessionPasswordExpiredException;
import com.melrotra.dp.xsb.api.endeavour.session.resource.LoginRequest;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBAuthenticationException;
import com.melrotra.dp.xsb.commons.XSBInvalidValueException;
import com.melrotra.dp.xsb.commons.XSBOsPasswordChangeException;
import com.melrotra.dp.xsb.commons.XSBUsernameExpiredException;
import com.melrotra.dp.xsb.commons.utility.HostUtils;
import com.melrotra.dp.xsb.commons.web.NonValidatingRestTemplate;
import com.melrotra.dp.xsb.persistence.dto.TenantDTO;
import com.melrotra.dp.xsb.persistence.dto.UserDTO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.SessionData;
import com.melrotra.dp.xsb.service.license.LicenseClient;
import com.melrotra.dp.xsb.service.license.XSBEmptyLicenseFileException;
import com.melrotra.dp.xsb.service.license.XSBLicenseException;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class SessionController
{
    private static final Logger logger = LoggerFactory.getLogger(SessionController.class);

    /**
     * init matches any property key that contains this text, not only a key equal to it.
     */
    public static final String USESERVERTIME = "useServerTime";
    public static final String TRUE = "true";
    /**
     * The %s takes the current time in milliseconds, and Files.createTempFile adds its own random
     * part after this prefix.
     */
    public static final String LICENSE_TEMPFILENAME = "SppLicenseTempFile_%s";
    public static final String LICENSE_TEMPFILEEXT = ".tmp";

    @Autowired
    private AuthService authService;
    
    @Autowired
    private SessionManager sessionManager;
    
    @Autowired
    private LicenseClient licenseClient;

    @Autowired
    private SessionProvider sessionProvider;
    
    @Autowired
    private SessionLogger sessionLogger;
    
    @Autowired
    private CorsService corsService;
    
    @Autowired
    private TotpService totpService;
    
    /**
     * This map must be set through its setter before init runs, because init reads it only once.
     */
    private Map<String,Object> properties;
    /**
     * Stays false unless some property whose key contains useServerTime holds "true" in any letter
     * case.
     */
    private Boolean useServerTime;
    
    public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public LicenseClient getLicenseClient() {
        return licenseClient;
    }

    public void setLicenseClient(LicenseClient licenseClient) {
        this.licenseClient = licenseClient;
    }
    
    /**
     * Only a null request is rejected here; a present request with empty fields passes this check.
     */
    private void validatePasswordChangeData( final LoginRequest pswdChangeData ){
    	if (pswdChangeData == null){
    		throw new XSBMissingPasswordDataException();
    	}
    }

    /**
     * Posts the old, new and confirm OS passwords as form fields. It returns false when the reply
     * has no command output and true when the error code is "0". A null loginRequest throws
     * NullPointerException at the first getter, before the try.
     */
    private boolean changeOsPassword(final LoginRequest loginRequest)
    {
    	Optional<String> cpassword = Optional.ofNullable(loginRequest.getOsOldPassword());
    	Optional<String> npassword = Optional.ofNullable(loginRequest.getOsNewPassword());
    	Optional<String> cnpassword = Optional.ofNullable(loginRequest.getOsConfirmNewPassword());
    	
        // validate input parameters
    	if (!cpassword.isPresent() || !npassword.isPresent() || !cnpassword.isPresent())
        {
            throw new XSBInvalidValueException();
        }
        
        // The new and confirm values must match exactly, letter case included.
        if(!npassword.get().equals(cnpassword.get()))
        {      
            throw new XSBInvalidValueException();
        }
        
        // prepare change password request
        MultiValueMap<String, String> changePasswordParams = new LinkedMultiValueMap<String, String>();
        // required params
        changePasswordParams.add("cpassword", cpassword.get());
        changePasswordParams.add("npassword", npassword.get());
        changePasswordParams.add("cnpassword", cnpassword.get());

        // With a MultiValueMap body and no headers, RestTemplate's form converter sends the fields
        // URL-encoded.
        HttpEntity<MultiValueMap<String, String>> changePasswordRequest = new HttpEntity<MultiValueMap<String, String>>(changePasswordParams, null);
        try
        {
            String url = "https://localhost:8090/emi/api/changeadministratorpassword";       
            
            ResponseEntity<OsChangePasswordResponse> changePasswordResponse = new NonValidatingRestTemplate().exchange(url, HttpMethod.POST, changePasswordRequest, OsChangePasswordResponse.class);

            
            OsChangePasswordResponse osChangePasswordResponse = changePasswordResponse.getBody();
            
            // A reply without command output is not thrown on here; false is returned, and both
            // callers in create turn it into XSBOsPasswordChangeException.
            Optional<CommandOutput> commandOutputOptional = Optional.ofNullable(osChangePasswordResponse.getCommandoutput());
            if (!commandOutputOptional.isPresent()) {
               return false;  
            }
            // Any error code other than "0" fails. A null error code would throw
            // NullPointerException, which the catch below also catches.
            if (!commandOutputOptional.get().getErrorCode().equals("0"))
            {
                logger.error("SessionController: changeOsPassword: serveradmin (OS user) password change failure!.");
                throw new XSBOsPasswordChangeException();
            }

            logger.info("SessionController: changeOsPassword: serveradmin (OS user) password changed successfully.");
        }
        catch (Exception e)
        {
            // Every failure inside the try ends here, including the XSBOsPasswordChangeException
            // thrown just above. It is rethrown as a new XSBOsPasswordChangeException, so the
            // caller never sees the first cause.
            logger.error("SessionController: changeOsPassword: https://localhost:8090/emi/api/changeadministratorpassword");
            logger.error(e.toString());
            throw new XSBOsPasswordChangeException();
        }
        return true;
    }
    
    /**
     * Runs after injection and resets the flag first. The loop visits every entry, so any matching
     * entry can set the flag but none can clear it. A value that is not a String fails the cast,
     * and the empty catch keeps whatever was set before it.
     */
    @PostConstruct
    public void init(){
    	useServerTime = false;
    	if ( properties != null ){
    		try{
		    	Iterator<Map.Entry<String, Object>> iter = properties.entrySet().iterator();
		    	while ( iter.hasNext() ) {
		    		Map.Entry<String, Object> me = iter.next();
		    		// This is a substring match, so a key such as "ui.useServerTime" also counts.
		    		if ( me != null && me.getKey().indexOf( USESERVERTIME ) >= 0 ) {
		    			String tz = (String)me.getValue();
		    			// The compare ignores case, so "TRUE" and "True" both set the flag; any
		    			// other text, or null, leaves it unchanged.
		    			if ( tz != null && tz.compareToIgnoreCase( TRUE ) == 0 ) {
		    				useServerTime = true;
		    			}
		    		}
		    	} 
    		} catch (Exception e) {
    		}
    	}
    }
    /**
     * Creates a new session.
     * @param request
     * @return The LoginResponse containing the session identifier.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/")
    public ResponseEntity<LoginResponse> create(HttpServletRequest request, 
    		@RequestBody(required = false) LoginRequest loginRequest, 
    		@RequestParam( required = false, defaultValue="false") Boolean screenInfo,
    		@RequestParam( required = false, defaultValue="false") final Boolean resPermissions,
    		@RequestParam( required = false, defaultValue="false") final Boolean changePassword,
    		@RequestParam(required = false, defaultValue="false") final Boolean changeOsPassword,
    		@RequestParam(required = false, defaultValue="false") final Boolean changeUsername,
    		@RequestHeader(required = false) final String referer
    		)
    {
        // A Referer from another origin, or one that cannot be parsed, gets 403 before any
        // credential is read. A request without a Referer goes on.
        if (isInvalidReferer(referer) ){
        	return new ResponseEntity<>(HttpStatus.FORBIDDEN);
        }
    	
        // This is the OS-only change: changeOsPassword is set and changePassword is not. Only the
        // OS password changes, and an empty LoginResponse comes back with no session created and
        // no license checked.
        if (!changePassword && changeOsPassword) {
            if (!changeOsPassword(loginRequest))
                throw new XSBOsPasswordChangeException();

            LoginResponse body = new LoginResponse();
            return new ResponseEntity<>(body, HttpStatus.OK);
        }
        
        // With both flags set, the OS password changes first, and a false result stops the request
        // before any session exists.
        if (changePassword && changeOsPassword && !changeOsPassword(loginRequest))
            throw new XSBOsPasswordChangeException();

        
        // A password change needs a request body; a missing body fails before authentication.
        if (changePassword) {
        	validatePasswordChangeData( loginRequest );
        }
        
        // The locale falls back to "en-us" and is passed only to the password and username change
        // calls.
        String locale = request.getHeader("X-Endeavour-Locale");
        if (locale==null) {
        	locale = "en-us";
        }

        // The check flag sent to authentication is true for a plain login and false when a
        // password change is requested.
        SessionInfo sessInfo = createSession( request, !changePassword, loginRequest );

        sessInfo.sessData.setResPermissions( resPermissions );

		// Runs after the session exists, so an exception here ends the request with that session
		// already created.
		licenseClient.checkLicense();
		
        LoginResponse body = new LoginResponse( sessInfo.sessionID.getID() );
        
        SessionUserResource user = null;
        
        // The user resource may be null. Then the user, tenant and expiry fields of the body stay
        // unset, while group information is still filled in.
        user = sessionProvider.getUserResource(request, sessInfo.username, sessInfo.sessData, sessInfo.sessionID);
        // get the Group Information
        body.setUserGroups(SessionUtility.getGroupInformation(sessInfo.sessData));

        if( user != null ){
            body.setUser( user );
            body.setTenantName(sessionProvider.getTenantName(sessInfo.sessData.getTenantId()));
            // Tenant admin means the session's tenant id equals TenantDTO.DEFAULT_TENANT_ID.
            body.setTenantAdmin(TenantDTO.DEFAULT_TENANT_ID.equals(sessInfo.sessData.getTenantId()));
            if( sessInfo.loginUser != null ){
                body.setPasswordExpired( sessInfo.loginUser.isPasswordExpired() );
                body.setUsernameExpired( sessInfo.loginUser.isUsernameExpired() );
                body.setAccountDisabled( sessInfo.loginUser.isAccountDisabled() );
                body.setPasswordAge(sessInfo.loginUser.getPasswordAge());
                body.setPasswordExpiresAt(sessInfo.loginUser.getPasswordExpiresAt());
            }
        }
        

        // An expired password blocks a plain login; only a request that also changes the password
        // may go on.
        if( sessInfo.loginUser != null && sessInfo.loginUser.isPasswordExpired() ){
            if( !changePassword ){
                throw new XSBSessionPasswordExpiredException(sessionProvider.getPasswordMinLength());
            }
        }
        
        if( changePassword ) {
            // The old password is always taken from the Authorization header and replaces whatever
            // the body held.
            loginRequest.setOldPassword(sessInfo.password);
            sessionLogger.logChangePasswordRequest(request, sessInfo.sessData, sessInfo.username);
            
            if( loginRequest.getNewUsername() != null ){
                sessionLogger.logChangeUsernameRequest(request, sessInfo.sessData, sessInfo.username, loginRequest.getNewUsername());
            }             
            // The four validation exceptions pass through unchanged. Any other failure is wrapped
            // as a password error when no new username was sent, and as a username error
            // otherwise.
            try{
              sessionProvider.changeUserPassword(request, loginRequest, sessInfo.sessData.getUserId(), sessInfo.sessionID.getID(), locale);
            } catch(XSBUserNameNotValidException | XSBDuplicateUserException |
                    XSBPasswordTooShortException | XSBPasswordTooLongException e){
                throw e;
            }catch ( Exception ex ) {
                if( loginRequest.getNewUsername() == null ){
                  throw new XSBInvalidNewPasswordException( "Invalid new password supplied.", ex );
                } 
                else{
                  throw new XSBInvalidNewUsernameException( "Invalid new username supplied.", ex );
                }
            }
        
        }

        // Screens are loaded only when asked for, using the id of the session just created.
        if( screenInfo ) {
            ScreensResource screensRes = sessionProvider.getUserScreens( request, sessInfo.sessionID.getID() );
            body.setScreens(screensRes.getScreens());
        }
        
        // After a password change, an expired username still blocks the login unless a new
        // username came with the request.
        if( changePassword){
            if( loginRequest.getNewUsername() == null ){
                if( sessInfo.loginUser != null && sessInfo.loginUser.isUsernameExpired() ){
                  throw new XSBUsernameExpiredException();
                }
            }else{
                sessionLogger.logChangeUsernameRequest(request, sessInfo.sessData, sessInfo.username, loginRequest.getNewUsername());
            }
        }else if( changeUsername && loginRequest.getNewUsername() != null ){
            // Reached only when changePassword is off, changeUsername is on and the body holds a
            // new username. Failures other than the two validation errors become
            // XSBUserNameNotValidException.
            sessionLogger.logChangeUsernameRequest(request, sessInfo.sessData, sessInfo.username, loginRequest.getNewUsername());
            
            try{
              sessionProvider.changeUsername(request, loginRequest, sessInfo.sessData.getUserId(), sessInfo.sessionID.getID(), loginRequest.getNewUsername(), locale);
            }catch(XSBUserNameNotValidException | XSBDuplicateUserException e){
                throw e;
            }catch ( Exception ex ) {
              throw new XSBUserNameNotValidException();
            }                
        }else{
            // On a plain login, an expired username fails here, after every earlier check has
            // passed.
            if( sessInfo.loginUser != null && sessInfo.loginUser.isUsernameExpired() ){
              throw new XSBUsernameExpiredException();
            }
        }
        
        body.setDemo(sessInfo.sessData.isDemo());
        body.setUseServerTime(useServerTime);

        // The JVM's default zone id, for example "UTC", is sent whatever useServerTime holds.
        body.setTimeZone( TimeZone.getDefault().getID() ); 
        
        // Only a request that passed every check above is logged as a login.
        sessionLogger.logLogin(request, sessInfo.sessData, sessInfo.username);
        body.setPreferences(createPreferenceResource());
        
        return new ResponseEntity<>(body, HttpStatus.OK);
    }
    
    /**
     * An absent or empty header throws XSBMissingCredentialsException. Any parsing error is logged
     * with its stack trace and becomes XSBIncorrectlyFormattedCredentialsException. createSession
     * reads index 0 as the user name and index 1 as the password.
     */
    private String[] getCredentialsFromHeader(HttpServletRequest request)
    {
        String credentials = request.getHeader("Authorization");
        if (credentials == null || credentials.length() == 0)
           throw new XSBMissingCredentialsException();
        try {
           return SessionUtility.getUserNameAndPassword(credentials);
        } catch (Exception e) {
           logger.error("", e);
           throw new XSBIncorrectlyFormattedCredentialsException();
        }
    }
    

    /**
     * Creates a session for the user name and password given in the Authorization header.
     * 
     * @param request
     * @param checkAdminPasswordChange
     * @param loginRequest
     * @return The session information
     */
    private SessionInfo createSession( HttpServletRequest request, Boolean checkAdminPasswordChange, final LoginRequest loginRequest )
    {
        SessionInfo retVal = new SessionInfo();
        String[] credTokens=getCredentialsFromHeader(request);

        retVal.username = credTokens[0];
        retVal.password = credTokens[1];
        // A null login request gives a null token; the token is used only when isNativeUser
        // accepts the user name.
        final String token = extractToken(loginRequest);
        try {
            // The session id comes first, then the TOTP check for native users. Session data is
            // then read from the session manager under the key USER_SESSION_DATA.
            retVal.sessionID = authService.authenticate(retVal.username, retVal.password, checkAdminPasswordChange);
            if (authService.isNativeUser(retVal.username)) {
                totpService.login().authenticate(retVal.username, token);
            }
            retVal.sessData = (SessionData) sessionManager.getSessionIdentifierProperty(retVal.sessionID, "USER_SESSION_DATA");
            retVal.userCtx = retVal.sessData.getUserContext();
            // The returned UserDTO supplies the expiry and disabled flags that create copies into
            // the response.
            retVal.loginUser = authService.loginSuccessful( retVal.username );

            return retVal;
        } catch (XSBAuthenticationException ae){
            // No session data exists on this path, so a bare UserContext holding just the name is
            // built for the log.
            retVal.userCtx = new UserContext();
            retVal.userCtx.setName(retVal.username);
            sessionLogger.logFailedLogin(request, retVal.userCtx, retVal.username);
            retVal.loginUser = authService.loginFailed( retVal.username );
            throw ae;
        }
    }

    /**
     * Extracts totpToken from loginRequest if loginRequest is not null.
     * @param loginRequest
     * @return the TOTP token, or null if there is no login request
     */
    private String extractToken(final LoginRequest loginRequest) {
        if (null == loginRequest) {
            return null;
        }
        return loginRequest.getTotpToken();
    }
    
    /**
     * createSession fills this holder. Fields stay null on paths that throw before setting them,
     * and loginUser is the only field create checks for null.
     */
    private class SessionInfo
    {
        SessionIdentifier sessionID = null;
        SessionData sessData = null;
        UserContext userCtx = null;
        UserDTO loginUser = null;
        String username = null;
        String password = null;
    }

    
    /**
     * Compares the Origin parsed from the Referer with the server's current origin using equals.
     */
    private boolean isInvalidReferer(final String referer){
    	
    	try {
    		if(referer==null){
    			return false;
    		}
    		
			final Origin refererOrigin = Origin.fromUrlString(referer);
			final Origin currentOrigin = corsService.getCurrentOrigin();
			return !(currentOrigin.equals(refererOrigin));

    	} catch (final MalformedURLException e) {
    		// return forbidden if Referer header could not be read
    		logger.error("Could not parse Referer header '" + referer + "': Forbidding invalid request");
    		return true;
    	}
    }
    
    /**
     * Terminates an active session.
     * 
     * @param request
     * @return
     */
    @RequestMapping(method = RequestMethod.DELETE, value = "/")
    public ResponseEntity<String> delete( HttpServletRequest request)
    {
        // The session to end comes from a request header. A missing or empty header fails before
        // any lookup.
        String sessionID = request.getHeader("X-Endeavour-Sessionid");
        if (sessionID == null || sessionID.length() == 0) 
            throw new XSBMissingSessionidException();
        // Session data is read before deleteSession so the user context is still there for the
        // logout log entry.
        SessionData sessData = (SessionData) sessionManager.getSessionIdentifierProperty(sessionID, "USER_SESSION_DATA");
        UserContext userCtx = sessData.getUserContext();
        
        authService.deleteSession(sessionID);
        
        if( userCtx != null ) {
            sessionLogger.logLogout(request, userCtx);
        }
        
        return new ResponseEntity<>( HttpStatus.NO_CONTENT );
    }
    
    /**
     * Matches only multipart POSTs with action=uploadLicense. Admin credentials must come in the
     * Authorization header, because the handler logs in with them through createSession.
     */
    @RequestMapping(method = RequestMethod.POST, headers = "content-type=multipart/form-data", value = "/", params={"action=uploadLicense"})
    public ResponseEntity<String> uploadLicense( HttpServletRequest request,
            @RequestParam(value = "licenseFile", required=true) MultipartFile licenseFile )
    {
    	logger.debug( "uploadLicense() - Started." );
    	String type="SPP";
    	String comment="SPP License.";
    	Path tempLicenseFile = null;
    	InputStream inputStream = null;
    	
    	// Get user token.
    	SessionInfo sessInfo = createSession(request, false, null);

        // The admin check follows authentication, so a non-admin caller already has a session when
        // refused.
        if (!sessInfo.loginUser.isNativeAdminUser()) {
            throw new XSBLicenseException("License update requires administrator credentials");
        }

        // An empty upload is refused before any temp file is created.
        if (licenseFile.getSize() == 0) {
            final String desc = "Error: Failed to store empty file " + licenseFile.getOriginalFilename() + ".";
            throw new XSBEmptyLicenseFileException( desc );
        }

        try {
        	// The millisecond prefix, plus the random part that createTempFile adds, keeps
        	// concurrent uploads from sharing a file.
        	tempLicenseFile = Files.createTempFile(String.format(LICENSE_TEMPFILENAME, System.currentTimeMillis()), LICENSE_TEMPFILEEXT);
        	inputStream = licenseFile.getInputStream();
        	// REPLACE_EXISTING is needed because createTempFile has already created the empty
        	// target file.
        	Files.copy(inputStream, tempLicenseFile, StandardCopyOption.REPLACE_EXISTING);

	    	// Validate the License.
            licenseClient.validateLicenseInFile(licenseFile.getOriginalFilename(), tempLicenseFile.toString());
            
            // Store the License.
        	licenseClient.copyLicenseFileToCatalog(tempLicenseFile.toRealPath().toString(), sessInfo.sessionID.getID());
        	logger.info("uploadLicense() - License stored in Catalog.");
        	
        	// Runs only after validation and the catalog copy succeeded; both copies take the
        	// resolved real path of the temp file.
        	licenseClient.copyLicenseFileToFilesystem(tempLicenseFile.toRealPath().toString());
        	logger.info("uploadLicense() - License stored in File system.");
            
    	}catch( IOException e ){
        	// Only IOException is wrapped; exceptions from the license client pass through, and
        	// the finally block still runs.
        	throw new XSBLicenseException( "Error writing license file", e );
        }finally{
        	// Once created, the temp file is deleted on every path; a failed delete is only
        	// logged.
        	if ( null != tempLicenseFile ) {
        		try {
        			Files.delete( tempLicenseFile );
        		} catch ( IOException e ) {
        			logger.warn( "IOException deleting temporary file: " + tempLicenseFile.getFileName() );
        		}
        	}
    		// Closing here also covers the paths where the copy or validation threw.
    		if ( inputStream != null ) {
    			try {
    				inputStream.close();
    			} catch ( IOException e ) {
    				logger.warn( "Warning. Failed to close inputstream: " + e.getMessage() );
    			}
    		}
    	}
        
        // Install the License in licensing module
        installLicense();
        
        logger.debug( "uploadLicense() - Done." );
        
        // installLicense was called directly above, not through HTTP, so it runs only after every
        // upload step succeeded.
        return new ResponseEntity<>( "{\"Success\": \"License uploaded successfully.\"}", HttpStatus.OK );
    }
    
    /**
     * Installs the license in the licensing module.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/", params={"action=installLicense"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void installLicense() {
    	// Reachable both as its own POST with action=installLicense, answering 204 with no body,
    	// and directly from uploadLicense.
    	licenseClient.installLicense();
    }
    
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
    public HttpEntity<Object> handleOptionsRequest() {
        final HttpHeaders headers = new HttpHeaders();
        // Every OPTIONS request under this controller gets the same fixed Allow header and an
        // empty 200 response.
        headers.add("Allow", "POST, DELETE, OPTIONS");
        return new ResponseEntity<>(headers, HttpStatus.OK);
    }
    
    @RequestMapping(method = RequestMethod.GET, value = "/metadata/{metadataKey}")
    public HttpEntity<UserMetadata> getMetadata(HttpServletRequest request, @PathVariable String metadataKey){
        // Each metadata handler asserts permission for its key first, so a refused key never
        // reaches the read, write or remove.
        sessionProvider.assertMetadataPermission(request, metadataKey);
        return new ResponseEntity<>(sessionProvider.getMetadata(metadataKey), HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.DELETE, value = "/metadata/{metadataKey}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void removeMetadata(HttpServletRequest request, @PathVariable String metadataKey){
        sessionProvider.assertMetadataPermission(request, metadataKey);
        sessionProvider.removeMetadata(metadataKey);
    }

    @RequestMapping( method = RequestMethod.POST, value = "/metadata/{metadataKey}", params="action=changeMetadata")
    public HttpEntity<UserMetadata> changeMetadata( HttpServletRequest request, @RequestBody UserMetadata body, @PathVariable String metadataKey) {
        sessionProvider.assertMetadataPermission(request, metadataKey);

        // The key from the path, not any key inside the body, decides which entry is updated.
        UserMetadata resource = sessionProvider.updateMetadata(body, metadataKey);

        return new ResponseEntity<>( resource, HttpStatus.OK );
    }

    @RequestMapping( method = RequestMethod.POST, value = "/metadata", params="action=changeMetadata")
    public HttpEntity<UserMetadata> changeMetadataKey( HttpServletRequest request, @RequestBody UserMetadataKey body) {
        // Here the key comes from the body itself, so this one handler serves any key.
        sessionProvider.assertMetadataPermission(request, body.getKey());

        UserMetadata resource = sessionProvider.updateMetadata(body, body.getKey());

        return new ResponseEntity<>( resource, HttpStatus.OK );
    }

    /**
     * Builds the settings the client needs after login; all come from sessionProvider except the
     * deployment type.
     */
    private PreferenceResource createPreferenceResource() {
        final PreferenceResource retVal = new PreferenceResource();
        retVal.setOperationsCenterUrl(sessionProvider.getOperationsCenterURL());
        retVal.setInactivityTimeout(sessionProvider.getUIInactivityTimeout());
        retVal.setMinPasswordLength(sessionProvider.getPasswordMinLength());
        retVal.setIsWinRMSSL( sessionProvider.isWinRMSSL() );
        retVal.setDeploymentType(HostUtils.getDeploymentType());
        return retVal;
    }
}
