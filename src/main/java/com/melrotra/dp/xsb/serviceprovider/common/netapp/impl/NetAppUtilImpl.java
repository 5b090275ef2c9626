/*
 * Builds NetApp objects for callers by logging in to the auth service, reading the NetApp list
 * from a REST endpoint derived from a given URL, then reading each entry's node by its href and
 * attaching it to a NetAppImpl bean. The three session-based lookups share one pattern: open a
 * session as the given user, or as the native admin when the user is null; send that session's id
 * in every request's headers; delete the session in finally. getAllNetApps and getAllNetAppsById
 * differ only in the map key. getNetApp(node) skips login and REST and just wraps a supplied node.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.resourceprovider.misc.Credential;
import com.melrotra.dp.xsb.resourceprovider.misc.NetappMisc;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppUtil;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetAppException;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Loads NetApp definitions from the REST API and turns each one into a NetAppImpl bean from the
 * application context, with credentials filled in from netappMisc.
 */
public class NetAppUtilImpl implements NetAppUtil {

	/**
	 * Used as a factory: every NetApp returned is obtained from it under the bean name
	 * "netAppImpl".
	 */
	@Autowired
	ApplicationContext applicationContext;

	// Session related
	@Autowired
	private AuthService authService;

	@Autowired
	private NetappMisc netappMisc;

	/**
	 * Errors from deleteSession are ignored, so this cleanup in a finally block never replaces the
	 * result or the original exception.
	 */
	private void closeSession(SessionIdentifier sessionId) {
		try {
			if (sessionId != null)
				authService.deleteSession(sessionId);
		} catch (Exception e) {
		}
	}

	public String getURLForNetApps(String anotherURL) {
		String NETAPP_ALL_FILERS_URI_SUFFIX = "/api/netapp";

		if (anotherURL == null) {
			anotherURL = "http://localhost:8082/";
		}

		try {
			URL url1 = new URL(anotherURL);
			URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), NETAPP_ALL_FILERS_URI_SUFFIX);
			return (url2.toString());
		} catch (MalformedURLException mue) {
			// A malformed URL surfaces as the URLCreationFailedException thrown here rather than
			// as the checked MalformedURLException.
			throw new URLCreationFailedException("Failed to create URL", mue);
		}
	}

	private NetAppList getNetAppList(SessionIdentifier sessionId, String anotherURL) {
		String uri = getURLForNetApps(anotherURL);

		// The session id goes into the request headers, so sessionId must be non-null; callers
		// obtain it from authService first.
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		uri = HttpUtil.replaceHttpsWithHttp(uri);
		ResponseEntity<NetAppList> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, NetAppList.class);
		return response.getBody();
	}

	private NetAppProviderNode getNetAppNode(SessionIdentifier sessionId, String uri) {
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		// The response must carry the node id, since that id is the key for the credential lookup
		// below.
		uri = HttpUtil.replaceHttpsWithHttp(uri);
		ResponseEntity<NetAppProviderNode> response = new CustomRestTemplate().exchange(uri, HttpMethod.GET, request, NetAppProviderNode.class);
		NetAppProviderNode node = response.getBody();
		// The username and password come from netappMisc by node id and overwrite whatever the
		// response carried.
		Credential credential = netappMisc.getCredential(node.getId());
		node.setUsername(credential.getUsername());
		node.setPassword(credential.getPassword());
		return node;
	}

	@Override
	public Map<String, NetApp> getAllNetApps(UserContext userId, String anotherURL) throws NetAppCreateSessionException, NetAppGetNetAppException {
		Map<String, NetApp> netapps = new HashMap<String, NetApp>();
		SessionIdentifier sessionId = null;
		try {
			// A null user context means the calls run as the native admin user.
			if (userId == null) {
				sessionId = authService.loginAsNativeAdminUser();
			} else {
				sessionId = authService.loginAsUser(userId);
			}
			// The list and each node come from separate GETs, so N listed NetApps cost N+1
			// requests on one session.
			NetAppList netapplist = getNetAppList(sessionId, anotherURL);
			for (NetAppList.NetApp netapp : netapplist.getNetApps()) {
				NetAppImpl netappimpl = applicationContext.getBean("netAppImpl", NetAppImpl.class);
				netappimpl.setNode(getNetAppNode(sessionId, netapp.getHref()));
				// Keys are names; two NetApps with the same name leave only the later one in the
				// map.
				netapps.put(netappimpl.getName(), netappimpl);
			}
		} catch (XSBException e) {
			// Only XSBException is wrapped; other exceptions from the REST calls propagate
			// unchanged, and in both cases finally still closes the session.
			throw new NetAppGetNetAppException(null, e);
		} finally {
			// If login itself failed, sessionId is still null and closeSession does nothing.
			closeSession(sessionId);
		}
		return netapps;
	}

	@Override
	public Map<String, NetApp> getAllNetAppsById(UserContext userId, String anotherURL) throws NetAppCreateSessionException, NetAppGetNetAppException {
		Map<String, NetApp> netapps = new HashMap<String, NetApp>();
		SessionIdentifier sessionId = null;
		try {
			if (userId == null) {
				sessionId = authService.loginAsNativeAdminUser();
			} else {
				sessionId = authService.loginAsUser(userId);
			}
			NetAppList netapplist = getNetAppList(sessionId, anotherURL);
			for (NetAppList.NetApp netapp : netapplist.getNetApps()) {
				NetAppImpl netappimpl = applicationContext.getBean("netAppImpl", NetAppImpl.class);
				netappimpl.setNode(getNetAppNode(sessionId, netapp.getHref()));
				// Keyed by id, so entries with equal names but different ids are all kept.
				netapps.put(netappimpl.getId(), netappimpl);
			}
		} catch (XSBException e) {
			throw new NetAppGetNetAppException(null, e);
		} finally {
			closeSession(sessionId);
		}
		return netapps;
	}

	@Override
	public NetApp getNetApp(UserContext userId, String url) throws NetAppCreateSessionException, NetAppGetNetAppException {
		SessionIdentifier sessionId = null;
		try {
			if (userId == null) {
				sessionId = authService.loginAsNativeAdminUser();
			} else {
				sessionId = authService.loginAsUser(userId);
			}
			NetAppImpl netappimpl = applicationContext.getBean("netAppImpl", NetAppImpl.class);
			// url is a full node address, like the href values in the list, not the base URL that
			// getURLForNetApps takes.
			netappimpl.setNode(getNetAppNode(sessionId, url));
			return netappimpl;
		} catch (XSBException e) {
			throw new NetAppGetNetAppException(null, e);
		} finally {
			closeSession(sessionId);
		}
	}

	/**
	 * No session or REST call is made; the node is used as given, so its credentials are whatever
	 * the caller set.
	 */
	@Override
	public NetApp getNetApp(NetAppProviderNode node) throws NetAppCreateSessionException, NetAppGetNetAppException {
		try {
			NetAppImpl netappimpl = applicationContext.getBean("netAppImpl", NetAppImpl.class);
			netappimpl.setNode(node);
			return netappimpl;
		} catch (XSBException e) {
			throw new NetAppGetNetAppException(null, e);
		}
	}
}
