package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationCredentials;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Reads, for an application server, the credentials of an identity user from its href, and the
 * application server itself, with the session of a job's run-as user.
 */
@Component
public class ApplicationUtils {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationUtils.class);

	@Autowired
	private AuthService authService;

	/**
	 * Reads the user at href with the caller's session; null when it cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public ApplicationCredentials.Credentials getCredentialsFromHref(String href, AppServer appServer, String sessionId, int accessCount) {
		try {
			Map<String, Object> user = new RestClient().getRemoteWithHref(href, Map.class, sessionId);
			return new ApplicationCredentials.Credentials((String) user.get("username"), (String) user.get("password"));
		} catch (RuntimeException e) {
			logger.info("Reading credentials at " + href + " for " + appServer.getHostAddress() + " failed", e);
			return null;
		}
	}

	/** Reads the user at href with a session of the job's run-as user; null when it cannot be read. */
	public ApplicationCredentials.Credentials getCredentialsFromHref(String href, AppServer appServer, TaskContext taskContext, int accessCount) {
		return getCredentialsFromHref(href, appServer, getUserSessionId(taskContext), accessCount);
	}

	/** A session of the job's run-as user. */
	public String getUserSessionId(TaskContext taskContext) {
		return authService.loginAsUser(taskContext.getJobsessionContext().getRunAsUserContext()).getID();
	}

	/** Reads the application server at url with the session; null when it cannot be read. */
	public AppServer getAppServer(String url, String sessionId) {
		try {
			return new RestClient().getRemoteWithHref(url, AppServer.class, sessionId);
		} catch (RuntimeException e) {
			logger.info("Reading application server " + url + " failed", e);
			return null;
		}
	}

	/**
	 * Sets on the server the user name and password of its OS user (credentials, when given, win), read with
	 * the session; returns them.
	 */
	public ApplicationCredentials.Credentials getConnectionParameters(AppServer appServer, ApplicationCredentials.Credentials credentials, String sessionId) {
		if (credentials == null && appServer.getOsuser() != null && appServer.getOsuser().getHref() != null) {
			credentials = getCredentialsFromHref(appServer.getOsuser().getHref(), appServer, sessionId, 1);
		}
		if (credentials != null) {
			appServer.setUsername(credentials.getUsername());
			appServer.setPassword(credentials.getPassword());
		}
		return credentials;
	}
}
