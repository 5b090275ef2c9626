package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

/**
 * An application server (a registered guest node) as the application helpers hand it around.
 */
public class AppServer {

	private String hostAddress;
	private String osType;
	private String applicationType;

	public AppServer() {
	}

	public AppServer(String hostAddress, String osType, String applicationType) {
		this.hostAddress = hostAddress;
		this.osType = osType;
		this.applicationType = applicationType;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public String getOsType() {
		return osType;
	}

	public String getApplicationType() {
		return applicationType;
	}
}
