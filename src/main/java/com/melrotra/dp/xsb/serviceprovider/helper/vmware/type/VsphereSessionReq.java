package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import java.util.Map;

/**
 * What a session with a vCenter or ESX server is opened with: address, port, SSL, credentials,
 * the server's name and id in the catalog, and options (VsphereSession.Options names).
 */
public class VsphereSessionReq {

	private String host;
	private String port;
	private boolean SSL;
	private String user;
	private String password;
	private String logicalHost;
	private String hostIdInCatalog;
	private Map<String, String> options;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public boolean isSSL() {
		return SSL;
	}

	public void setSSL(boolean SSL) {
		this.SSL = SSL;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLogicalHost() {
		return logicalHost;
	}

	public void setLogicalHost(String logicalHost) {
		this.logicalHost = logicalHost;
	}

	public String getHostIdInCatalog() {
		return hostIdInCatalog;
	}

	public void setHostIdInCatalog(String hostIdInCatalog) {
		this.hostIdInCatalog = hostIdInCatalog;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}
}
