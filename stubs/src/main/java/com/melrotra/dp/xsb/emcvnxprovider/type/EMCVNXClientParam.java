package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: the address and account a session is opened with.
 */
public class EMCVNXClientParam {

	private String hostAddress;
	private String username;
	private String password;

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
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
	public EMCVNXClientParam() {
	}

	public EMCVNXClientParam(String hostAddress, String username, String password) {
		this.hostAddress = hostAddress;
		this.username = username;
		this.password = password;
	}
}
