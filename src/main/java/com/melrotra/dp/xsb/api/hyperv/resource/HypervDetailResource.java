/*
 * Adds connection settings to the server list view as plain fields; each getter returns its field
 * and each setter stores its argument unchanged, with no checks or defaults.
 */
package com.melrotra.dp.xsb.api.hyperv.resource;

/**
 * A registered Hyper-V server with its connection settings (the password is not shown).
 */
public class HypervDetailResource extends HypervResource {

	private String comment;
	/**
	 * A primitive int, so a port that was never set reads 0 rather than null.
	 */
	private int portNumber;
	/**
	 * A Boolean wrapper, so unlike the port it can be null when the value was never set.
	 */
	private Boolean sslConnection;
	private String username;
	private String authScheme;
	private String version;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAuthScheme() {
		return authScheme;
	}

	public void setAuthScheme(String authScheme) {
		this.authScheme = authScheme;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
