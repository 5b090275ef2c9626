package com.melrotra.dp.xsb.ibmsvcprovider.type;

/**
 * Stands in for the session type of the SAN Volume Controller storage provider library, which does
 * not ship with this back end: an open session to one system and what it read of the system
 * (IBMSVCProvider opens none here).
 */
public class IBMSVCClient {

	private IBMSVCSystemInfo systemInfo;

	public IBMSVCSystemInfo getSystemInfo() {
		return systemInfo;
	}
}
