package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import com.melrotra.dp.xsb.restclient.RestClient;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServer;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationCredentials;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Reads, for an application server, the credentials of an identity user from its href.
 */
@Component
public class ApplicationUtils {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationUtils.class);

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
}
