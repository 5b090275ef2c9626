/*
 * Turns application or script server records fetched over REST into a flat string map of guest
 * connection details, then uses that map to run a stored script or a command on the guest through
 * a WinRM or SSH remote executor. Entry points that take a UserContext log in, work under that
 * session and delete it in a finally block; overloads that take a session id or SessionIdentifier
 * work under a session the caller owns. Before connecting, handlePublicKey checks whether the
 * record's host key or certificate fingerprint is needed and missing, fetches it from the host
 * when allowed, and PUTs the record back. The GUEST* keys from getAppNodeInfo must be copied to
 * the GUEST_* keys by setRemoteExectorOptsAndCred before an executor session is created.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import com.melrotra.dp.xsb.deploy.winrm.WinRMUtils;
import com.melrotra.dp.xsb.deploy.winrm.WinRMUtils.WinRMCertificateInfo;
import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutor;
import com.melrotra.dp.xsb.remoteexecutor.RemoteExecutorFactory;
import com.melrotra.dp.xsb.remoteexecutor.type.RemoteExecutorType;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;
import com.melrotra.dp.xsb.ssh.SshUtils;
import com.melrotra.dp.xsb.ssh.SshUtils.ServerHostKey;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.persistence.dao.BlobDAO;
import com.melrotra.dp.xsb.persistence.dto.BlobDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO.GuestScript;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO.Identity;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO.Osuser;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.melrotra.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.preference.PreferenceService;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.PublicKeyMissingException;
import com.melrotra.dp.xsb.restclient.RestClientGetException;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;

/**
 * Prototype scope gives each lookup or injection point its own instance; the only fields are the
 * injected collaborators and the static logger, so no state is kept between calls.
 */
@Component("UtilsImplBean")
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UtilsImpl implements Utils {

	private static final Logger logger = LoggerFactory
			.getLogger(UtilsImpl.class);

	/**
	 * Collaborators are field-injected; the setters near the end of the class can replace all of
	 * them except preferenceServiceFactory.
	 */
	@Autowired
	private AuthService authService;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	@Autowired
	private IdentityKeyMisc identityKeyMisc;

	/**
	 * Supplies the WinRM executor for windows guests and the SSH executor for every other OS type.
	 */
	@Autowired
	private RemoteExecutorFactory remoteExecutorFactory;

	/**
	 * Holds the script bytes that copyScriptToTmpDir writes to a local temp file before delivery.
	 */
	@Autowired
	private BlobDAO blobDAO;

	/**
	 * Read only for the WinRM port preference in the host-key checks.
	 */
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	@Override
	public AppServer getAppNodeInfo(String uri, UserContext userContext) {
		// This session lives only for the AppServer fetch and is deleted in finally even when the
		// fetch throws.
		SessionIdentifier sId = authService.loginAsUser(userContext);
		try {
			// The UserContext overload below opens and deletes a second session of its own to
			// resolve credentials.
			AppServer as = getAppServer(uri, sId);
			Map<String, String> ani = getAppNodeInfo(as,
					userContext, false);
			// The resolved password and private key overwrite the record's own values, so a
			// key-authenticated server comes back with a null password and a password server with
			// a null private key.
			as.setPassword(ani.get("GUESTPASSWD"));
			as.setPrivateKey(ani.get("GUESTPRVKEY"));
			return as;
		} finally {
			authService.deleteSession(sId);
		}
	}

	@Override
	public Map<String, String> getAppNodeInfo(AppServer appServer,
			UserContext userContext) {
		// Delegates with encryptedDBCreds true; the next overload opens and closes the session.
		return getAppNodeInfo(appServer, userContext, true);
	}

	@Override
	public Map<String, String> getAppNodeInfo(AppServer appServer,
			UserContext userContext, boolean encryptedDBCreds) {
		// The session is opened per call and deleted in finally, so the returned map is the only
		// thing that outlives it.
		SessionIdentifier sId = authService.loginAsUser(userContext);
		try {
			return getAppNodeInfo(appServer, encryptedDBCreds, sId);
		} finally {
			authService.deleteSession(sId);
		}
	}
	
	
	@Override
	public Map<String, String> getAppNodeInfo(AppServer appServer, String sessionId, boolean encryptedDBCreds) {
		try{
			return getAppNodeInfo(appServer, encryptedDBCreds, sessionId);
		}catch(Exception e){
			
		}
		return null;
	}

	@Override
	public long runScriptOnGuest(GuestScript guestScript,
			Map<String, String> substituteCmdParms, UserContext userContext) {
		// rc starts at 1 so every early return reports failure; only the executor's exit code can
		// turn it into 0.
		long rc = 1;
		SessionIdentifier sId = authService.loginAsUser(userContext);
		try {

			if (guestScript == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.GUEST_SCRIPT_UNDEFINED.toString());

				return rc;
			}

			// A missing appserver link becomes "", so the single isNonEmptyString check below
			// covers both null and blank hrefs.
			String href = guestScript.getAppserver() == null ? ""
					: guestScript.getAppserver().getHref();

			if (!isNonEmptyString(href)) {
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.APPLICATION_HREF_UNDEFINED.toString());
				return rc;
			}

			AppServer appServer = getAppServer(href, sId);

			// May connect to the guest to learn its key and save it to the record, or throw
			// PublicKeyMissingException, before any credential is resolved.
			handlePublicKey(appServer, sId.getID());
			Map<String, String> xOpts = getAppNodeInfo(appServer, true, sId);
			// The resource type only picks the word "Script" or "Application" for the log line
			// below.
			String serverType = (appServer.getResourceType().equals("scriptserver")) ? "Script" : "Application";
			// Copies the raw GUEST* entries to the GUEST_* keys the executor uses, then lets the
			// policy's identity override user and credential when it resolves fully.
			setRemoteExectorOptsAndCred(xOpts, guestScript.getIdentity(), sId);

			String guestName = xOpts.get("GUESTNAME");
			// A run needs a user plus at least one of password or private key; a user with only a
			// key passes, a null user fails whatever credentials exist.
			if (xOpts.get("GUEST_USER") == null
					|| (xOpts.get("GUEST_PASSWORD") == null && xOpts
							.get("GUEST_PRV_KEY") == null)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.FAILED_EXECUTION_GUEST_SCRIPT_NO_CREDENTIAL
								.toString(), guestName);
				return rc;
			}

			String scriptHref = guestScript.getScript() == null ? ""
					: guestScript.getScript().getHref();

			if (!isNonEmptyString(scriptHref)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.FAILED_EXECUTION_GUEST_SCRIPT_NO_HREF
								.toString(), guestName);
				return rc;
			}

			// getScriptMetaData returns an empty map on any failure and has already logged it, so
			// this only returns the failure code.
			Map<String, String> smd = getScriptMetaData(scriptHref, sId);
			if (smd.isEmpty()) {
				return rc;
			}

			RemoteExecutor re = null;
			Path script = null;
			// The inner try makes sure the temp file and executor session are cleaned up even when
			// delivery or execution throws; the outer finally still deletes the login session.
			try {
				// "storeId" is parsed as the numeric blob id, and "name" becomes the file name
				// used locally and on the guest.
				script = copyScriptToTmpDir(smd.get("name"),
						smd.get("storeId"));
				String scriptName = script.getFileName().toString();

				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.RUNNING_GUEST_SCRIPT.toString(),
						scriptName, serverType, guestName);

				// The string "windows" in GUEST_TYPE, taken from the record's osType, selects
				// WinRM; any other value selects SSH.
				if (xOpts.get("GUEST_TYPE").equals("windows")) {
					re = remoteExecutorFactory
							.getRemoteExecutor(RemoteExecutorType.WINRM_WIN_X64);
				} else {
					re = remoteExecutorFactory
							.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
				}

				// The executor session is opened from the prepared option map before any file
				// transfer or execution.
				re.createSession(xOpts);

				// The script is shipped by its temp directory and file name; that directory holds
				// only this one file.
				re.deliverFile(script.getParent().toString(), scriptName);
				String addr = re.getECXAddress();
				// A null or blank address is replaced by a fixed placeholder so the address slot
				// never collapses and shifts the positional arguments that follow.
				addr = (addr == null || addr.trim().isEmpty()) ? "_HOST_ADDRESS_NOT_FOUND_"
						: addr;

				// Arguments are session id, address, job session id, optional state and status,
				// subpolicy type, then the script's own args, space-joined; e.g. id "s1", address
				// "hostA", job session "42", no state or status, subpolicy "pre" and args
				// ["a","b"] give "s1 hostA 42 pre a b".
				String scriptArgs = sId.getID() + " " + addr;
				if (substituteCmdParms == null) {
					// The empty map lets the lookups below run without a null check; each missing
					// key then appears as the text "null".
					substituteCmdParms = Collections.emptyMap();
				}
				scriptArgs += " " + substituteCmdParms.get("_JOBSESSION_ID_");

				// Either key appends both values, so a map holding only _STATE_ = "done" adds
				// "done null".
				if(substituteCmdParms.containsKey("_STATE_")
						|| substituteCmdParms.containsKey("_STATUS_")){
					scriptArgs += " " + substituteCmdParms.get("_STATE_") + " "
						+ substituteCmdParms.get("_STATUS_") ;
				}
				scriptArgs +=  " " + substituteCmdParms.get("_SUBPOLICYTYPE_");

				// getScript() is non-null here because the script href check above already passed.
				List<String> args = guestScript.getScript().getArgs();

				if (args != null) {
					scriptArgs += " " + StringUtils.join(args.iterator(), " ");
				}

				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.SCRIPT_ARGUMENTS.toString(), scriptArgs);

				// The script's output goes to the job log and its exit code becomes the method's
				// result.
				rc = re.execOutputToJobLog(scriptName, scriptArgs);

				if (rc == 0) {
					LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
							LogMessages.GUEST_SCRIPT_SUCCESSFULLY.toString());
				} else {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.GUEST_SCRIPT_FAILED.toString(), (Long) rc);
				}
			} finally {
				// Cleanup errors are logged, not thrown, so they never replace rc or the exception
				// already propagating.
				try {
					if (script != null) {
						Files.deleteIfExists(script);
						// The directory delete works because the script file, its only content,
						// was removed on the line before.
						Files.deleteIfExists(script.getParent());
					}
					if (re != null) {
						re.removeSession();
					}
				} catch (Exception e) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.GUEST_SCRIPT_CLEANUP_FAILED.toString(), e);
				}
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.GUEST_SCRIPT_FAILED.toString(), e);
			// Only unchecked exceptions reach this catch, so they are rethrown without a throws
			// clause; the finally below still deletes the session.
			throw e;
		} finally {
			authService.deleteSession(sId);
		}

		return rc;
	}
	
	@Override
	public long runScriptOnGuest(GuestScript guestScript,
			Map<String, String> substituteCmdParms, SessionIdentifier sessionId) {
		// Same flow as the UserContext overload but under the caller's session, which is never
		// deleted here; failures are logged and the code returned instead of thrown.
		long rc = 1;
		try {

			if (guestScript == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.GUEST_SCRIPT_UNDEFINED.toString());

				return rc;
			}

			String href = guestScript.getAppserver() == null ? ""
					: guestScript.getAppserver().getHref();

			if (!isNonEmptyString(href)) {
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.APPLICATION_HREF_UNDEFINED.toString());
				return rc;
			}

			AppServer appServer = getAppServer(href, sessionId);

			handlePublicKey(appServer, sessionId.toString());
			Map<String, String> xOpts = getAppNodeInfo(appServer, true, sessionId);
			String serverType = (appServer.getResourceType().equals("scriptserver")) ? "Script" : "Application";

			setRemoteExectorOptsAndCred(xOpts, guestScript.getIdentity(), sessionId);

			String guestName = xOpts.get("GUESTNAME");
			if (xOpts.get("GUEST_USER") == null
					|| (xOpts.get("GUEST_PASSWORD") == null && xOpts
							.get("GUEST_PRV_KEY") == null)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.FAILED_EXECUTION_GUEST_SCRIPT_NO_CREDENTIAL
								.toString(), guestName);
				return rc;
			}

			String scriptHref = guestScript.getScript() == null ? ""
					: guestScript.getScript().getHref();

			if (!isNonEmptyString(scriptHref)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.FAILED_EXECUTION_GUEST_SCRIPT_NO_HREF
								.toString(), guestName);
				return rc;
			}

			Map<String, String> smd = getScriptMetaData(scriptHref, sessionId);

			RemoteExecutor re = null;
			Path script = null;
			try {
				script = copyScriptToTmpDir(smd.get("name"),
						smd.get("storeId"));
				String scriptName = script.getFileName().toString();

				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.RUNNING_GUEST_SCRIPT.toString(),
						scriptName, serverType, guestName);

				if (xOpts.get("GUEST_TYPE").equals("windows")) {
					re = remoteExecutorFactory
							.getRemoteExecutor(RemoteExecutorType.WINRM_WIN_X64);
				} else {
					re = remoteExecutorFactory
							.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
				}

				re.createSession(xOpts);

				re.deliverFile(script.getParent().toString(), scriptName);
				String addr = re.getECXAddress();
				addr = (addr == null || addr.trim().isEmpty()) ? "_HOST_ADDRESS_NOT_FOUND_"
						: addr;

				// Arguments here are session id, address, job session id, optional state and
				// status, then the script's own args.
				String scriptArgs = sessionId.getID() + " " + addr;
				if (substituteCmdParms == null) {
					substituteCmdParms = Collections.emptyMap();
				}
				scriptArgs += " " + substituteCmdParms.get("_JOBSESSION_ID_");

				if(substituteCmdParms.containsKey("_STATE_")
						|| substituteCmdParms.containsKey("_STATUS_")){
					scriptArgs += " " + substituteCmdParms.get("_STATE_") + " "
						+ substituteCmdParms.get("_STATUS_") ;
				}

				List<String> args = guestScript.getScript().getArgs();

				if (args != null) {
					scriptArgs += " " + StringUtils.join(args.iterator(), " ");
				}

				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.SCRIPT_ARGUMENTS.toString(), scriptArgs);

				rc = re.execOutputToJobLog(scriptName, scriptArgs);

				if (rc == 0) {
					LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
							LogMessages.GUEST_SCRIPT_SUCCESSFULLY.toString());
				} else {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.GUEST_SCRIPT_FAILED.toString(), (Long) rc);
				}
			} finally {
				try {
					if (script != null) {
						Files.deleteIfExists(script);
						Files.deleteIfExists(script.getParent());
					}
					if (re != null) {
						re.removeSession();
					}
				} catch (Exception e) {
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
							LogMessages.GUEST_SCRIPT_CLEANUP_FAILED.toString(), e);
				}
			}
		} catch (Exception e) {
			// Any failure leaves rc at 1 unless the executor already returned a code, so the
			// caller always gets a code rather than an exception.
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.GUEST_SCRIPT_FAILED.toString(), e);
		}

		return rc;
	}
	
	@Override
	public long runCmdOnGuest(AppServer appServer, String cmd,
		Path cmdInputFile, Path cmdOutputFile, UserContext userContext) {
		// rc stays 1 on the credential early return; only the executor's exit code can make it 0.
		long rc = 1;
		SessionIdentifier sId = authService.loginAsUser(userContext);
		RemoteExecutor re = null;
		try {
			handlePublicKey(appServer, sId.toString());
			// encryptedDBCreds is passed as false for command runs.
			Map<String, String> xOpts = getAppNodeInfo(appServer, false, sId);
			String guestName = null;
			// Serializes the AppServer to JSON and reads it back as an Identity, ignoring unknown
			// properties, so only fields whose JSON names match Identity properties carry over.
			ObjectMapper om = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			Identity i;
			try {
				i = om.readValue(om.writeValueAsString(appServer), EndeavourPolicyDTO.Identity.class);
			} catch(IOException e) {
				throw new XSBException("Failed to create Identity from Appserver object. e=" + e, e);
			}
			// With the identity built from the server itself, the override resolves the same key
			// or user link the record names.
			setRemoteExectorOptsAndCred(xOpts, i, sId);

			guestName = xOpts.get("GUESTNAME");
			if (xOpts.get("GUEST_USER") == null || (xOpts.get("GUEST_PASSWORD") == null && xOpts.get("GUEST_PRV_KEY") == null)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.FAILED_EXECUTION_GUEST_SCRIPT_NO_CREDENTIAL.toString(),
						guestName);
				return rc;
			}

			LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
					LogMessages.RUNNING_GUEST_SCRIPT_CMD.toString(), cmd, guestName);

			if (xOpts.get("GUEST_TYPE").equals("windows")) {
				re = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.WINRM_WIN_X64);
			} else {
				re = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.SSH_LINUX64);
			}

			re.createSession(xOpts);
			// The optional input file is delivered before the command runs so the command can read
			// it on the guest.
			if (cmdInputFile != null) {
				re.deliverFile(cmdInputFile.getParent().toString(), cmdInputFile.getFileName().toString());
			}
			rc = re.exec(cmd, cmdOutputFile);

			if (rc == 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.DETAIL, null,
						LogMessages.GUEST_SCRIPT_SUCCESSFULLY.toString());
			} else {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.GUEST_SCRIPT_FAILED.toString(), (Long)rc);
			}
		} catch (Exception e) {
			// The exception is logged and rethrown; the finally block still deletes the login
			// session and removes the executor session.
			logger.warn("Guest cmd failed. e=" + e);
			throw e;
		} finally {
			authService.deleteSession(sId);
			try {
				if (re != null) {
					re.removeSession();
				}
			} catch (Exception e) {
				// A failed executor cleanup is only logged so it cannot hide rc or the rethrown
				// exception.
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.GUEST_COMMAND_CLEANUP_FAILED.toString(), e);
			}
		}
		return rc;
	}

	@SuppressWarnings("rawtypes")
	private void setRemoteExectorOptsAndCred(Map<String, String> xOpts,
			Identity identity, SessionIdentifier sId) {
		// These puts run on every call, so when no identity applies the executor keys still hold
		// the server's own user, password and key; each early return below leaves those defaults
		// in place.
		xOpts.put("GUEST_HOST", xOpts.get("GUESTHOST"));
		xOpts.put("GUEST_TYPE", xOpts.get("GUESTOS"));
		xOpts.put("GUEST_USERTYPE", "SCRIPT");

		xOpts.put("GUEST_USER", xOpts.get("GUESTUSER"));
		xOpts.put("GUEST_PASSWORD", xOpts.get("GUESTPASSWD"));
		xOpts.put("GUEST_PRV_KEY", xOpts.get("GUESTPRVKEY"));

		// Shared prefix for every warning below, naming the guest whose registered credential is
		// kept.
		String msg = "Guest script identity credential not found for appserver "
				+ xOpts.get("GUESTNAME") + ",  defaulting to registered appserver credential. reason = ";

		if (identity == null) {
			logger.info(msg + "identity is null");
			return;
		}

		// The request carries the session headers for the identity-user or identity-key GET below.
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sId
				.getID());

		// Key identities need a user name, link and resolvable private key; password identities
		// need a link, a user name in the fetched record and a resolvable password.
		if (identity.isUseKeyAuthentication()) {

			EndeavourPolicyDTO.Oskey oskey = identity.getOskey();
			if (oskey == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.OSKEY_IS_NULL.toString(), msg);

				return;
			}
			String userName = oskey.getUsername();
			String href = oskey.getHref();

			if (!isNonEmptyString(userName)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.IDENTITY_KEY_USERNAME_NOT_FOUND.toString(),
						msg);

				return;
			}
			if (!isNonEmptyString(href)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.IDENTITY_KEY_HREF_NOT_FOUND.toString(), msg);

				return;
			}

			// The link is passed through replaceHttpsWithHttp before the GET, and the "id" field
			// of the fetched record is handed to identityKeyMisc to obtain the key.
			String uriString = HttpUtil.replaceHttpsWithHttp(href);
			ResponseEntity<Map> response = new CustomRestTemplate().exchange(
					getUriFromUriString(uriString), HttpMethod.GET, request,
					Map.class);

			String pKey = identityKeyMisc.getPrivateKey((String) response
					.getBody().get("id"));

			if (!isNonEmptyString(pKey)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.PRIVATE_KEY_NOT_FOUND.toString(), msg);

				return;
			}
			// User and key are replaced together only once both resolved; any server password
			// already in GUEST_PASSWORD is left as it was.
			xOpts.put("GUEST_USER", userName);
			xOpts.put("GUEST_PRV_KEY", pKey);

		} else {

			Osuser osuser = identity.getOsuser();

			if (osuser == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.OSUSER_IS_NULL.toString(), msg);

				return;
			}
			String href = osuser.getHref();

			if (!isNonEmptyString(href)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.IDENTITY_USER_HREF_NOT_FOUND.toString(),
						msg);

				return;
			}

			String uriString = HttpUtil.replaceHttpsWithHttp(href);
			ResponseEntity<Map> response = new CustomRestTemplate().exchange(
					getUriFromUriString(uriString), HttpMethod.GET, request,
					Map.class);

			// Kept as Object so isNonEmptyString rejects a missing or non-string value before the
			// cast.
			Object userName = response.getBody().get("username");

			if (!isNonEmptyString(userName)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.IDENTITY_USERNAME_NOT_FOUND.toString(), msg);

				return;
			}

			String password = identityUserMisc
					.getDecryptedPassword((String)response.getBody().get("id"));

			if (!isNonEmptyString(password)) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.IDENTITY_PASSWORD_NOT_FOUND.toString(), msg);

				return;
			}
			// User and password are replaced together; any server private key in GUEST_PRV_KEY is
			// left as it was.
			xOpts.put("GUEST_USER", (String)userName);
			xOpts.put("GUEST_PASSWORD", password);
		}
	}

	private Path copyScriptToTmpDir(String scriptName, String scriptId) {
		Path tmpFname = null;
		try {
			// A new "ecx"-prefixed temp directory per call keeps concurrent runs of scripts with
			// the same name from overwriting each other.
			tmpFname = Files.createTempDirectory("ecx");
		} catch (IOException e) {
			throw new XSBException("Failed to create temp directory. e=" + e, e);
		}

		tmpFname = tmpFname.resolve(scriptName);

		try (OutputStream os = Files.newOutputStream(tmpFname)) {
			// scriptId must parse as a long; a parse, read or copy failure is wrapped in
			// XSBException, and the stream is closed by try-with-resources.
			BlobDTO blobDto = blobDAO.read(Long.parseLong(scriptId));
			IOUtils.copy(blobDAO.getInputStream(blobDto), os);
		} catch (Exception e) {
			throw new XSBException("Failed to create guest script. e=" + e, e);
		}

		return tmpFname;
	}

	@SuppressWarnings("rawtypes")
	private Map<String, String> getScriptMetaData(String uriString,
			SessionIdentifier sId) {

		// Any failure, such as a bad URI or failed GET, is logged and turned into an empty map,
		// which runScriptOnGuest treats as nothing to run.
		try {
			HttpEntity<Object> request = HttpUtil
					.getHttpRequestWithHeaders(sId.getID());
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);

			ResponseEntity<Map> response = new CustomRestTemplate().exchange(
					uri, HttpMethod.GET, request, Map.class);

			return response.getBody();

		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.GUEST_SCRIPT_UNAVAILABLE.toString());
			return new HashMap<String, String>();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map<String, String> getAppNodeInfo(AppServer appServer,
			boolean encryptedDBCreds, String sessionId) {

		// A null server yields an empty map, so later lookups such as GUESTNAME return null.
		Map<String, String> nodeInfo = new HashMap<String, String>();
		if (appServer == null) {
			return nodeInfo;
		}
		// Raw keys: GUESTNAME, GUESTHOST, GUESTOS and GUESTPORT always, VM ids and public key
		// fields when present, then GUESTUSER with GUESTPRVKEY or GUESTPASSWD.
		nodeInfo.put("GUESTNAME", appServer.getName());
		nodeInfo.put("GUESTHOST", appServer.getHostAddress());
		nodeInfo.put("GUESTOS", appServer.getOsType());
		// The port is stored as decimal text, e.g. 22 becomes "22".
		nodeInfo.put("GUESTPORT", Integer.toString(appServer.getPortNumber()));

		if (appServer.getvSphereVm() != null) {
			nodeInfo.put("GUESTUUID", appServer.getvSphereVm().getUuid());
			nodeInfo.put("GUESTINSTANCEUID", appServer.getvSphereVm()
					.getInstanceUuid());
		}

		if (appServer.getOpProperties() != null) {
			// These public key entries come from opProperties, which handlePublicKey may have just
			// filled from the host.
			nodeInfo.put("GUEST_PUB_KEY", appServer.getOpProperties().getKey());
			nodeInfo.put("GUEST_PUB_KEY_TYPE", appServer.getOpProperties()
					.getKeyType());
			nodeInfo.put("GUEST_PUB_KEY_FINGERPRINT", appServer
					.getOpProperties().getKeyFingerprint());
		}

		try {
			HttpEntity<Object> request = HttpUtil
					.getHttpRequestWithHeaders(sessionId);
			// Key authentication adds user and private key only when the oskey has both a username
			// and a link; otherwise neither entry is added.
			if (appServer.isUseKeyAuthentication()) {
				if (appServer.getOskey() != null
						&& appServer.getOskey().getUsername() != null
						&& appServer.getOskey().getHref() != null) {
					nodeInfo.put("GUESTUSER", appServer.getOskey()
							.getUsername());
					String uriString = HttpUtil.replaceHttpsWithHttp(appServer
							.getOskey().getHref());
					ResponseEntity<Map> response = new CustomRestTemplate()
							.exchange(new URI(uriString), HttpMethod.GET,
									request, Map.class);
					nodeInfo.put("GUESTPRVKEY", identityKeyMisc
							.getPrivateKey((String) response.getBody().get("id")));
				}
			} else {

				if (appServer.getOsuser() != null
						&& appServer.getOsuser().getHref() != null) {
					String uriString = HttpUtil.replaceHttpsWithHttp(appServer
							.getOsuser().getHref());
					ResponseEntity<Map> response = new CustomRestTemplate()
							.exchange(new URI(uriString), HttpMethod.GET,
									request, Map.class);
					nodeInfo.put("GUESTUSER", (String)response.getBody().get("username"));
					nodeInfo.put("GUESTPASSWD", identityUserMisc
							.getDecryptedPassword((String)response.getBody().get("id")));
				} else {
					if (appServer.getUsername() != null) {
						nodeInfo.put("GUESTUSER", appServer.getUsername());
					}
					if (appServer.getPassword() != null) {
						nodeInfo.put("GUESTPASSWD", appServer.getPassword());
					}
				}
			}
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException("URL creation failed", e);
		} catch (RestClientException e) {
			throw new RestClientGetException("RestClient failed", e);
		}

		return nodeInfo;

	}
	
	/**
	 * Same mapping as the session-id overload plus GUEST_APPLICATION; when the server has no
	 * osuser link, no user or password entries are added.
	 */
	public Map<String, String> getAppNodeInfo(AppServer appServer,
			boolean encryptedDBCreds, SessionIdentifier sId) {

		Map<String, String> nodeInfo = new HashMap<String, String>();
		if (appServer == null) {
			return nodeInfo;
		}
		nodeInfo.put("GUESTNAME", appServer.getName());
		nodeInfo.put("GUESTHOST", appServer.getHostAddress());
		nodeInfo.put("GUESTOS", appServer.getOsType());
		nodeInfo.put("GUESTPORT", Integer.toString(appServer.getPortNumber()));

		nodeInfo.put("GUEST_APPLICATION", appServer.getApplicationType());

		if (appServer.getvSphereVm() != null) {
			nodeInfo.put("GUESTUUID", appServer.getvSphereVm().getUuid());
			nodeInfo.put("GUESTINSTANCEUID", appServer.getvSphereVm()
					.getInstanceUuid());
		}

		if (appServer.getOpProperties() != null) {
			nodeInfo.put("GUEST_PUB_KEY", appServer.getOpProperties().getKey());
			nodeInfo.put("GUEST_PUB_KEY_TYPE", appServer.getOpProperties()
					.getKeyType());
			nodeInfo.put("GUEST_PUB_KEY_FINGERPRINT", appServer
					.getOpProperties().getKeyFingerprint());
		}

		try {
			HttpEntity<Object> request = HttpUtil
					.getHttpRequestWithHeaders(sId.getID());
			if (appServer.isUseKeyAuthentication()) {
				if (appServer.getOskey() != null
						&& appServer.getOskey().getUsername() != null
						&& appServer.getOskey().getHref() != null) {
					nodeInfo.put("GUESTUSER", appServer.getOskey()
							.getUsername());
					String uriString = HttpUtil.replaceHttpsWithHttp(appServer
							.getOskey().getHref());
					ResponseEntity<Map> response = new CustomRestTemplate()
							.exchange(new URI(uriString), HttpMethod.GET,
									request, Map.class);
					nodeInfo.put("GUESTPRVKEY", identityKeyMisc
							.getPrivateKey((String) response.getBody().get("id")));
				}
			} else {
				if (appServer.getOsuser() != null
						&& appServer.getOsuser().getHref() != null) {
					String uriString = HttpUtil.replaceHttpsWithHttp(appServer
							.getOsuser().getHref());
					ResponseEntity<Map> response = new CustomRestTemplate()
							.exchange(new URI(uriString), HttpMethod.GET,
									request, Map.class);
					nodeInfo.put("GUESTUSER", (String)response.getBody().get("username"));
					nodeInfo.put("GUESTPASSWD", identityUserMisc
							.getDecryptedPassword((String)response.getBody().get("id")));
				}
			}
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException("URL creation failed", e);
		} catch (RestClientException e) {
			throw new RestClientGetException("RestClient failed", e);
		}

		return nodeInfo;

	}

	/**
	 * GETs the server record at the given href under the session and binds the body to AppServer.
	 */
	private AppServer getAppServer(String uriString, SessionIdentifier sId) {

		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sId
				.getID());
		uriString = HttpUtil.replaceHttpsWithHttp(uriString);
		URI uri = getUriFromUriString(uriString);

		ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(
				uri, HttpMethod.GET, request, AppServer.class);

		return response.getBody();
	}

	/**
	 * Converts the checked URISyntaxException into the module's URLCreationFailedException.
	 */
	private URI getUriFromUriString(String uriString) {
		URI uri = null;
		try {
			uri = new URI(uriString);

			return uri;
		} catch (URISyntaxException e) {
			throw new URLCreationFailedException("URL creation failed", e);
		}

	}

	/**
	 * True only for a String with at least one non-whitespace character; null, non-string values
	 * and "  " are all false.
	 */
	private static boolean isNonEmptyString(Object o) {
		return (o instanceof String && !((String) o).trim().isEmpty());
	}

	/**
	 * Setters for the injected collaborators.
	 */
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	public void setIdentityUserMisc(IdentityUserMisc identityUserMisc) {
		this.identityUserMisc = identityUserMisc;
	}

	void setIdentityKeyMisc(IdentityKeyMisc identityKeyMisc) {
		this.identityKeyMisc = identityKeyMisc;
	}

	void setBlobDAO(BlobDAO blobDAO) {
		this.blobDAO = blobDAO;
	}

	public void setRemoteExecutorFactory(
			RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}

	/**
	 * Fetches and stores the host key only when the record needs one and lacks it; if fetching is
	 * not allowed the run stops with PublicKeyMissingException before any connection.
	 */
	private void handlePublicKey(AppServer appServer, String userSessionId) {
		if (isServerKeyRequiredAndMissing(appServer)) {
			if (isKeyUpdateRequiredByTofu(appServer)) {
				getAndUpdatePubKeyAuth(appServer);
				// The boolean result is not checked, so a failed save still lets the run go on
				// with the key held only in the in-memory record, from which getAppNodeInfo copies
				// it.
				updateAppServer(appServer.getSelfHRef(), userSessionId, appServer);
			} else {
				throw new PublicKeyMissingException("No public key");
			}
		}
	}

	/**
	 * For windows a fingerprint is required only when the WinRM port preference is exactly 5986;
	 * any other port returns false and a failed preference read counts as required. Other OS types
	 * need a non-blank key; e.g. windows with port 80 gives false, with 5986 and fingerprint ""
	 * gives true.
	 */
	private boolean isServerKeyRequiredAndMissing(AppServer appServer) {
		if (appServer.getOsType().equalsIgnoreCase("windows"))
		{
			try {
				PreferenceService prefService = preferenceServiceFactory.getService();
				// getValue's result is cast to int; a non-integer value throws and the catch below
				// treats the key as required.
				int portNumber = (int)prefService.getValue("pref.general.deploy.port.winrm");
				logger.info("Value of preference pref.general.deploy.port.winrm" + portNumber);
				if (portNumber != 5986)
					return false;
			} catch (Exception e) {
				logger.info("Failed to get pref.general.deploy.port.winrm preference for " + appServer.getName());
				return true;
			}
	
			if (appServer.getOpProperties() == null)
				return true;
	
			String certFingerprint = appServer.getOpProperties().getKeyFingerprint();
			if (certFingerprint == null || certFingerprint.trim().isEmpty())
				return true;
		}
		else
		{
			if (appServer.getOpProperties() == null) {
				return true;
			} else {
				String serverKey = appServer.getOpProperties().getKey();
				if (serverKey == null || serverKey.trim().isEmpty())
					return true;
			}
		}

		return false;
	}

	/**
	 * Fetching requires the IsTrustOnFirstUseEnabled switch and a non-empty host address; for
	 * windows only a failed port-preference read blocks it.
	 */
	private boolean isKeyUpdateRequiredByTofu(AppServer appServer) {
		if (!HostKeyUtils.IsTrustOnFirstUseEnabled()) {
			logger.info("Tofu is not enabled by the user");
			return false;
		}

		if (appServer.getHostAddress() == null || appServer.getHostAddress().isEmpty()) {
			logger.info("Host address in null or empty for " + appServer.getName());
			return false;
		}

		if (appServer.getOsType().equalsIgnoreCase("windows")) {
			try {
				PreferenceService prefService = preferenceServiceFactory.getService();
				int portNumber = (int) prefService.getValue("pref.general.deploy.port.winrm");
				logger.info("Value of preference pref.general.deploy.port.winrm" + portNumber);
				if (portNumber != 5986)
					return true;
			} catch (Exception e) {
				logger.info("Failed to get pref.general.deploy.port.winrm preference for " + appServer.getName());
				return false;
			}
		}

		return true;
	}

	private void getAndUpdatePubKeyAuth(AppServer appServer) {
		// Windows hosts get the WinRM certificate, its fingerprint and type; other hosts get the
		// SSH host key from host address and port.
		if ("windows".equalsIgnoreCase(appServer.getOsType())) {
			WinRMCertificateInfo info = WinRMUtils.getCertificateThumbprint(appServer.getHostAddress());
			AppServer.Properties props = appServer.getOpProperties();
			// A missing Properties object is created and attached so the fetched values land on
			// the record that is saved afterwards.
			if (props == null) {
				props = new AppServer.Properties();
				appServer.setOpProperties(props);
			}

			props.setKey(info.getCertificate());
			props.setKeyFingerprint(info.getCertificateFingerprint());
			props.setKeyType(info.getType());
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.PERFORM_TRUST_ON_FIRST_USE_WINDOWS.toString(), 
					info.getCertificateFingerprint(), appServer.getName());
		} else {
			//for osType values other than windows
			if(isContainerWorkLoadWithRestApi(appServer)) {
				// Nothing is fetched for these workloads, so the later save PUTs the record's
				// existing properties.
				logger.warn("Container workload using rest api. Tofu is not available yet");					
			} else {	
				ServerHostKey pubKey = SshUtils.getKey(appServer.getHostAddress(), appServer.getPortNumber());
				AppServer.Properties props = appServer.getOpProperties();
				if(props == null) {
					props = new AppServer.Properties();
					appServer.setOpProperties(props);
				}
				props.setKey(pubKey.getKey());
				props.setKeyFingerprint(pubKey.getKeyFingerprint());
				props.setKeyType(pubKey.getType());
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,LogMessages.PERFORM_TRUST_ON_FIRST_USE_LINUX.toString(), pubKey.getType(),pubKey.getKeyFingerprint(), appServer.getName());
			}
		}
	}
	
	/**
	 * True when the application type is "k8s" or "openshift" in any letter case.
	 */
	private boolean isContainerWorkLoadWithRestApi(AppServer appServer) {
		String applicationType = appServer.getApplicationType();
		if("k8s".equalsIgnoreCase(applicationType) || "openshift".equalsIgnoreCase(applicationType))
			return true;
		else
			return false;
	}
	
	/**
	 * PUTs host address, properties, osuser and name to the record's href; non-script servers also
	 * send appCredentials and expect an AppServer body back. Any exception, including a null host
	 * address failing trim, returns false instead of propagating.
	 */
	public boolean updateAppServer(String uriString, String sessionId, AppServer appServer) {
		
		try {
			Map<String, Object> requestBody = new HashMap<String, Object>();
			requestBody.put("hostAddress", appServer.getHostAddress().trim());
			requestBody.put("opProperties", appServer.getOpProperties());
			requestBody.put("osuser", appServer.getOsuser());
			requestBody.put("name", appServer.getName());
			
			uriString = HttpUtil.replaceHttpsWithHttp(uriString);
			URI uri = getUriFromUriString(uriString);
			
			if (appServer.getResourceType().equals("scriptserver")) {
				 HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId);
				 ResponseEntity<Map> response = new CustomRestTemplate().exchange(
						uri, HttpMethod.PUT, request, Map.class);
				 return response.getStatusCode().is2xxSuccessful();
			} else {
				requestBody.put("appCredentials", appServer.getAppCredentials());
				HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId);
				ResponseEntity<AppServer> response = new CustomRestTemplate().exchange(
						uri, HttpMethod.PUT, request, AppServer.class);
				return response.getStatusCode().is2xxSuccessful();
			}
		} catch(Exception e) {
			return false;
		}
	}
	
}
