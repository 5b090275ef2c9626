/*
 * Opens, checks and closes vSphere sessions through the provider held by the injected
 * VsphereUtils, and reads identity data from a connected server. A caller logs in with the
 * Vsphere's host, credentials, SSL flag and port. With the returned client it can then fetch
 * about-info, derive a unique id from it and copy product details into a map before logging out.
 * Collaborators arrive through setters, so vsphereUtils and logMessages must be set before any
 * session method runs.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.vsphere.messages.LogMessages;
import com.melrotra.dp.xsb.api.vsphere.util.VsphereUtils;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAboutInfo;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereConnect {
	private static final Logger logger = LoggerFactory.getLogger(VsphereConnect.class);
	
	/**
	 * Log lines use the environment's log locale, read once when the class loads.
	 */
	private static final Locale LOCALE = XSBEnv.getLogLocale();
	
	private static final String APITYPE_ESX = "HostAgent";
	private static final String APITYPE_VCENTER = "VirtualCenter";
	
	/**
	 * These keys name the entries of the map built by getAdditionalInfo.
	 */
	private static final String VCENTER_PRODUCT_FULL_NAME = "ProductFullName";
	private static final String VCENTER_PRODUCT_TYPE = "ProductType";
	private static final String VCENTER_PRODUCT_APIVER = "ProductApiVersion";
	private static final String VCENTER_PRODUCT_BUILD = "ProductBuild";
	private static final String VCENTER_PRODUCT_OSTYPE = "OSType";
	private static final String VCENTER_PRODUCT_LINEID = "ProductLineIdentifier";

	private SecurityHelper securityHelper;
	private VsphereUtils vsphereUtils;
	private EnumMessageSource logMessages;

	public VsphereClient login(Vsphere vsphere) {
		String user = vsphere.getUsername();
		String host = vsphere.getHostAddress();
		// The port is passed to the provider as a string. The provider is fetched from
		// vsphereUtils on every call rather than kept in a field.
		VsphereClient vClient = vsphereUtils.getVijavaVsphereProvider().openSession(host, user, vsphere.getPassword(), vsphere.getSslConnection(), String.valueOf(vsphere.getPortNumber()));
		// if logged in successfully
		if (vClient.getServiceInstance() != null)
			logger.info(logMessages.getMessage(LOCALE, LogMessages.VS_LOGIN_SUCCESSFUL, new Object[]{user, host}));
		// The client is returned even when it has no service instance, so callers must check it
		// themselves; only the success message depends on that check.
		return vClient;
	}

	public void logout(VsphereClient vClient, Vsphere vsphere) {
		String user = vsphere.getUsername();
		String host = vsphere.getHostAddress();
		// The logout message is written before the session is closed, so it appears even if
		// closeSession throws.
		logger.info(logMessages.getMessage(LOCALE, LogMessages.VS_LOGOUT, new Object[]{user, host}));
		vsphereUtils.getVijavaVsphereProvider().closeSession(vClient);
	}

	public boolean isConnected(VsphereClient vClient) {
		return vsphereUtils.getVijavaVsphereProvider().isSessionOpen(vClient);
	}
	private enum SERVER_TYPE {VCENTER, ESX, UNKNOWN};

	/**
	 * The API type is matched case-sensitively against literal strings, and any other value gives
	 * UNKNOWN. A null API type throws NullPointerException at equals.
	 */
	private SERVER_TYPE getServerType(VsphereAboutInfo aboutInfo) {
		SERVER_TYPE serverType = SERVER_TYPE.UNKNOWN;
		String apiType = aboutInfo.getApiType();
		if (apiType.equals("VirtualCenter"))
			serverType = SERVER_TYPE.VCENTER;
		else if (apiType.equals("HostAgent"))
			serverType = SERVER_TYPE.ESX;

		return serverType;
	}

	/**
	 * The server's own instance UUID is preferred. When it is null or empty, only an ESX host may
	 * fall back to an id derived from the host name; any other server type throws XSBException.
	 */
	public String generateUuid(VsphereAboutInfo aboutInfo, String hostName) {
		SERVER_TYPE serverType = getServerType(aboutInfo);
		String uuid = aboutInfo.getInstanceUuid();
		if (uuid == null || uuid.length() == 0) {
			// only here for ESX nodes
			if (serverType != SERVER_TYPE.ESX)
				throw new XSBException();
			uuid = computeUuidForESX(hostName);
		}
		return uuid;
	}

	private String computeUuidForESX(String hostName) {
		try {
			// The name is resolved and its canonical host name is lower-cased, so
			// "ESX01.Lab.Local" becomes "esx01.lab.local". If the reverse lookup fails, the
			// canonical name is the textual IP address.
			InetAddress ia = InetAddress.getByName(hostName);
			return ia.getCanonicalHostName().toLowerCase();
		}
		catch(UnknownHostException e) {
			// An unresolvable host name is rethrown as XSBException, with the lookup failure kept
			// as the cause.
			throw new XSBException("", e);
		}
	}

	public Map<String, String> getAdditionalInfo(VsphereAboutInfo aboutInfo) {
		// Each about-info field is copied under a fixed key. HashMap accepts null values and keeps
		// no defined order.
		Map<String, String> nodeInfo = new HashMap<String, String>();

		nodeInfo.put(VCENTER_PRODUCT_FULL_NAME, aboutInfo.getFullName());
		nodeInfo.put(VCENTER_PRODUCT_OSTYPE, aboutInfo.getOsType());
		nodeInfo.put(VCENTER_PRODUCT_APIVER, aboutInfo.getApiVersion());
		nodeInfo.put(VCENTER_PRODUCT_TYPE, aboutInfo.getApiType());
		nodeInfo.put(VCENTER_PRODUCT_BUILD, aboutInfo.getBuild());
		nodeInfo.put(VCENTER_PRODUCT_LINEID, aboutInfo.getProductLineId());

		return nodeInfo;
	}

	public VsphereAboutInfo getVsphereAboutInfo(VsphereClient vClient) {
		return vsphereUtils.getVijavaVsphereProvider().getAboutInfo(vClient);
	}

	/**
	 * The vSphere is looked up by id through the provider, and only its unique id is returned.
	 */
	public String getVsphereVsphereId(VsphereClient vClient, String vsphereId) {
		VsphereVsphere vsphereVsphere = vsphereUtils.getVijavaVsphereProvider().getVsphere(vClient, vsphereId);
		return vsphereVsphere.getUniqueId();
	}

	/**
	 * These getters and setters let the three collaborators be wired in after construction.
	 */
	public EnumMessageSource getLogMessages() {
		return logMessages;
	}

	public void setLogMessages(EnumMessageSource logMessages) {
		this.logMessages = logMessages;
	}

	public VsphereUtils getVsphereUtils() {
		return vsphereUtils;
	}

	public void setVsphereUtils(VsphereUtils vsphereUtils) {
		this.vsphereUtils = vsphereUtils;
	}
	
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
}
