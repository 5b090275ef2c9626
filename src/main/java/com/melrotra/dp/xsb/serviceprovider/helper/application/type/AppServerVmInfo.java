package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

/**
 * An application server that an instance runs on, as the application catalog records it: its id and name.
 */
public class AppServerVmInfo {

	private String appServerId;
	private String appServerName;

	public String getAppServerId() {
		return appServerId;
	}

	public void setAppServerId(String appServerId) {
		this.appServerId = appServerId;
	}

	public String getAppServerName() {
		return appServerName;
	}

	public void setAppServerName(String appServerName) {
		this.appServerName = appServerName;
	}
}
