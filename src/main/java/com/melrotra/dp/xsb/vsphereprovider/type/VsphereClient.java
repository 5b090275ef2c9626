package com.melrotra.dp.xsb.vsphereprovider.type;

import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProviderCatalog;

/**
 * One open session with a vCenter or ESX server: the provider's connection object (a vijava
 * ServiceInstance, held untyped so that callers of the provider need not see vijava), the address
 * and credentials it was opened with, the registered vSphere it belongs to, and the providers that
 * answer for it (live, and from the catalog).
 */
public class VsphereClient {

	private Object serviceInstance;
	private String hostname;
	private String username;
	private String password;
	private boolean ssl;
	private String port;
	private Thread keepSessionAlive;
	private String sessionId;
	private String siteName;
	private String systemId;
	private String vsphereId;
	private VsphereProvider vsphereProvider;
	private VsphereProviderCatalog vsphereProviderCatalog;

	public VsphereClient() {
	}

	public VsphereClient(Object serviceInstance) {
		this.serviceInstance = serviceInstance;
	}

	public Object getServiceInstance() {
		return serviceInstance;
	}

	public void setServiceInstance(Object serviceInstance) {
		this.serviceInstance = serviceInstance;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public Thread getKeepSessionAlive() {
		return keepSessionAlive;
	}

	public void setKeepSessionAlive(Thread keepSessionAlive) {
		this.keepSessionAlive = keepSessionAlive;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public VsphereProvider getVsphereProvider() {
		return vsphereProvider;
	}

	public void setVsphereProvider(VsphereProvider vsphereProvider) {
		this.vsphereProvider = vsphereProvider;
	}

	public VsphereProviderCatalog getVsphereProviderCatalog() {
		return vsphereProviderCatalog;
	}

	public void setVsphereProviderCatalog(VsphereProviderCatalog vsphereProviderCatalog) {
		this.vsphereProviderCatalog = vsphereProviderCatalog;
	}
}
