/*
 * Hands out vSphere client sessions per vSphere id, reusing a cached client while it still reports
 * connected and otherwise logging in again from the registry record and caching the new client. It
 * also builds a Vsphere from create parameters by resolving the user href to a stored identity
 * user and decrypting that user's password. Smaller helpers pull numeric ids out of hrefs,
 * serialize values to JSON and rebase incoming URLs onto this service's own address. Collaborators
 * arrive through setters and must be set before the methods that use them are called.
 */
package com.melrotra.dp.xsb.api.vsphere.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.Vsphere;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereConnect;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereCreateParams;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRegistar;
import com.melrotra.dp.xsb.api.vsphere.messages.LogMessages;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dto.IdentityKeyDTO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class VsphereUtils {
	private final static Logger logger = LoggerFactory.getLogger(VsphereUtils.class);
	private static final Locale LOCALE = XSBEnv.getLogLocale();
	
	/**
	 * Providers are looked up by name; every client created here gets the "VIJAVA" instance
	 * attached.
	 */
	ServiceInstances<VsphereProvider> vsphereProviderInstances;
	private EnumMessageSource logMessages;
	private VsphereConnect vsphereConnect;
	private VsphereRegistar vsphereRegistar; 
	private VsphereSessions sessions;
	private IdentityUserDAO identityUserDAO;
	private IdentityKeyDAO identityKeyDAO;

	public VsphereProvider getCatalogVsphereProvider() {
		return vsphereProviderInstances.getSvcInstance("CATALOG");
	}

	public VsphereProvider getVijavaVsphereProvider() {
		return vsphereProviderInstances.getSvcInstance("VIJAVA");
	}

	/**
	 * The registry record is read before the cache check, so it is read on every call, including
	 * when a cached client is reused.
	 */
	public VsphereClient getVsphereClient(String vsphereId) {
		Vsphere vsphere = vsphereRegistar.read(vsphereId);
		VsphereClient vClient = sessions.get(vsphereId);
		if (vClient != null) {
			logger.debug(logMessages.getMessage(LOCALE, LogMessages.VS_LOGIN_VERIFY));
			boolean isConnected = vsphereConnect.isConnected(vClient);
			logger.debug(logMessages.getMessage(LOCALE, LogMessages.VS_LOGIN_VERIFY_SUCCESS));
			// A disconnected cached client is not returned; control falls through to a fresh
			// login, and the new client replaces the old entry under the same id.
			if (isConnected) {
				return vClient;
			} else {
				logger.info(logMessages.getMessage(LOCALE, LogMessages.VS_LOGIN_VERIFY_FAIL));
			}
		}

		// renew or create session
		vClient = vsphereConnect.login(vsphere);
		// A null login result is returned as is and nothing is cached.
		if (vClient != null) {
			vClient.setVsphereId(vsphereId);
			vClient.setVsphereProvider(getVijavaVsphereProvider());
			// The system id is fetched once the client already carries its vSphere id and
			// provider, so the cached client holds all three.
			vClient.setSystemId(vsphereConnect.getVsphereVsphereId(vClient, vsphereId));
			sessions.put(vsphereId, vClient);
		}
		return vClient;
	}
	
	/**
	 * Same flow as getVsphereClient, except the registry is read with the resource-pool variant
	 * and only on a cache miss. Both methods share one session map keyed by vSphere id, so either
	 * may return a client the other created.
	 */
	public VsphereClient getVsphereClientResourcePool(String vsphereId) {
		VsphereClient vClient = sessions.get(vsphereId);
		if (vClient != null) {
			logger.debug(logMessages.getMessage(LOCALE, LogMessages.VS_LOGIN_VERIFY));
			boolean isConnected = vsphereConnect.isConnected(vClient);
			logger.debug(logMessages.getMessage(LOCALE, LogMessages.VS_LOGIN_VERIFY_SUCCESS));
			if (isConnected) {
				return vClient;
			} else {
				logger.info(logMessages.getMessage(LOCALE, LogMessages.VS_LOGIN_VERIFY_FAIL));
			}
		}

		// renew or create session
		Vsphere vsphere = vsphereRegistar.readVsphereInstanceForResourcePools(vsphereId);
		vClient = vsphereConnect.login(vsphere);
		if (vClient != null) {
			vClient.setVsphereId(vsphereId);
			vClient.setVsphereProvider(getVijavaVsphereProvider());
			vClient.setSystemId(vsphereConnect.getVsphereVsphereId(vClient,vsphereId));
			sessions.put(vsphereId, vClient);
		}
		return vClient;
	}

	public VsphereConnect getVsphereConnect() {
		return vsphereConnect;
	}

	public void setVsphereConnect(VsphereConnect vsphereConnect) {
		this.vsphereConnect = vsphereConnect;
	}

	public VsphereRegistar getVsphereRegistar() {
		return vsphereRegistar;
	}

	public void setVsphereRegistar(VsphereRegistar vsphereRegistar) {
		this.vsphereRegistar = vsphereRegistar;
	}

	public VsphereSessions getSessions() {
		return sessions;
	}

	public void setSessions(VsphereSessions sessions) {
		this.sessions = sessions;
	}

	public EnumMessageSource getLogMessages() {
		return logMessages;
	}

	public void setLogMessages(EnumMessageSource logMessages) {
		this.logMessages = logMessages;
	}

	public ServiceInstances<VsphereProvider> getVsphereProviderInstances() {
		return vsphereProviderInstances;
	}

	public void setVsphereProviderInstances(ServiceInstances<VsphereProvider> vsphereProviderInstances) {
		this.vsphereProviderInstances = vsphereProviderInstances;
	}

	public Vsphere fillVsphereByVsphereCreateParams(VsphereCreateParams vsphereCreateParams) {
		Vsphere vsphere = new Vsphere();
		vsphere.setName(vsphereCreateParams.getName());
		vsphere.setHostAddress(vsphereCreateParams.getHostAddress());
		vsphere.setComment(vsphereCreateParams.getComment());
		vsphere.setPortNumber(vsphereCreateParams.getPortNumber());
		vsphere.setSslConnection(vsphereCreateParams.getSslConnection());
		vsphere.setUser(vsphereCreateParams.getUser());
		// Username and password come from the stored identity user, not from the parameters. A
		// null user or href throws.
		IdentityUserDTO userDTO = getUserByUserHref(vsphereCreateParams.getUser().getHref());
		vsphere.setUsername(userDTO.getUsername());
		String decryptedPassword = decryptPassword(userDTO);
		vsphere.setPassword(decryptedPassword);
		return vsphere;
	}

	public String decryptPassword(IdentityUserDTO userDTO) {
		// The user's JSON properties are deserialized to get the settings that PasswordUtils needs
		// to decrypt the stored password.
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(userDTO.getProperties());
		return PasswordUtils.decryptPassword(userDTO.getPassword(), resProps);
	}

	public IdentityUserDTO getUserByUserHref(String userHref) {
		// Example: ".../users/42?expand=true" gives "42?expand=true" after the last '/', then "42"
		// after cutting at '?', then 42L. With no '/', the whole string is used. A '?' at position
		// 0 is not cut, so Long.valueOf throws NumberFormatException, as it does for any
		// non-numeric id.
		int index = userHref.lastIndexOf('/');
		String userId = userHref.substring(index + 1);
		index = userId.indexOf('?');
		if (index > 0) {
			userId = userId.substring(0, index);
		}
		return identityUserDAO.read(Long.valueOf(userId));
	}

	public IdentityKeyDTO getKeyByHref(String keyHref) {
		// Same id extraction as getUserByUserHref, applied to key hrefs.
		int index = keyHref.lastIndexOf('/');
		String keyId = keyHref.substring(index + 1);
		index = keyId.indexOf('?');
		if (index > 0) {
			keyId = keyId.substring(0, index);
		}
		return identityKeyDAO.read(Long.valueOf(keyId));
	}
	
	public static final String jsonToString(ObjectMapper json, Object value) {
		try {
			return json.writeValueAsString(value);
		} catch (Exception e) {
			// Any serialization failure is rethrown unchecked with an empty message and the
			// original cause kept.
			throw new XSBException("", e);
		}
	}

	public IdentityUserDAO getIdentityUserDAO() {
		return identityUserDAO;
	}

	public void setIdentityUserDAO(IdentityUserDAO identityUserDAO) {
		this.identityUserDAO = identityUserDAO;
	}

	public IdentityKeyDAO getIdentityKeyDAO() {
		return identityKeyDAO;
	}

	public void setIdentityKeyDAO(IdentityKeyDAO identityKeyDAO) {
		this.identityKeyDAO = identityKeyDAO;
	}

	/**
	 * Keeps only the path of the given URL and takes scheme, host and port from a link built to
	 * VsphereController. Its query and fragment are dropped. Null returns null, and a malformed
	 * URL is returned unchanged.
	 */
	public static String replaceIncomingUrl(String href) {
		if (href == null) {
			return null;
		}
		try {
			URL url = new URL(href);
			WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(VsphereController.class);
			UriComponentsBuilder ucb = controllerLinkBuilder.toUriComponentsBuilder();
			ucb.replacePath(url.getPath());
			return ucb.build().toString();
		} catch (MalformedURLException e) {
			return href;
		}
	}
}
