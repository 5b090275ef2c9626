/*
 * Collects the connection parameters for a session with a storage host as plain fields. Each value
 * is stored and returned unchanged. The options map is kept as the same reference, so later edits
 * to it by the caller show through getOptions.
 */
package com.melrotra.dp.xsb.netappprovider.type;

import java.util.Map;

public class NetappSessionReq {

	private Map<String, String> options;

	public Map<String, String> getOptions() {
		return options;
	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}

	private String vserver;

	public String getVserver() {
		return vserver;
	}

	public void setVserver(String vserver) {
		this.vserver = vserver;
	}

	private String host;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	private String user;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Primitive, so keep-alive is off unless setHttpKeepAlive(true) is called.
	 */
	private boolean httpKeepAlive;

	public boolean isHttpKeepAlive() {
		return httpKeepAlive;
	}

	public void setHttpKeepAlive(boolean httpKeepAlive) {
		this.httpKeepAlive = httpKeepAlive;
	}

	private String logicalHost;

	public String getLogicalHost() {
		return logicalHost;
	}

	public void setLogicalHost(String logicalHost) {
		this.logicalHost = logicalHost;
	}

	private String vFiler;

	public String getvFiler() {
		return vFiler;
	}

	public void setvFiler(String vFiler) {
		this.vFiler = vFiler;
	}

	/**
	 * Returns the same field as getvFiler; the two getters differ only in the case of their name.
	 */
	public String getVFiler() {
		return vFiler;
	}
}
