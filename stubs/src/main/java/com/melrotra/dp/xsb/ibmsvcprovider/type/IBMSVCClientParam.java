package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for a data type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: the address and account a session is opened with.
 */
public class IBMSVCClientParam {

	private String hostAddress;
	private String username;
	private String password;

	public String getHostAddress() {
		return hostAddress;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
	public IBMSVCClientParam(String hostAddress, String username, String password) {
		this.hostAddress = hostAddress;
		this.username = username;
		this.password = password;
	}
}
