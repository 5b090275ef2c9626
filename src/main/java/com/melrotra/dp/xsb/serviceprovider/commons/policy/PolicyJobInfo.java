package com.melrotra.dp.xsb.serviceprovider.commons.policy;

/**
 * What a policy job hands its workflow helpers: the session to call the API with and the job API's
 * base URL.
 */
public class PolicyJobInfo {
	private String sessionId;
	private String platformURL;
	private String policyName;
	private String policyType;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getPlatformURL() {
		return platformURL;
	}

	public void setPlatformURL(String platformURL) {
		this.platformURL = platformURL;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}
}
