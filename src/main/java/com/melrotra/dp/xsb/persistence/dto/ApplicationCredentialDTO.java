/*
 * Carries one credential record's settings as plain fields beside what DTOBase holds, each with a
 * matching getter and setter and no checks.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class ApplicationCredentialDTO extends DTOBase {
	
	private String credentialType;
	private String appServerId;
	/**
	 * Typed as Object, so any value may be stored and callers must cast when they read it.
	 */
	private Object appuser;
	private String instanceName;
	private boolean useForAllInstances;

	/**
	 * Writes the inherited type field directly, with no checks.
	 */
	@Override
	public void setType(String type) {
		this.type = type;
	}
	
	public String getAppServerId() {
		return appServerId;
	}

	public void setAppServerId(String appServerId) {
		this.appServerId = appServerId;
	}

	public Object getAppuser() {
		return appuser;
	}

	public void setAppuser(Object appuser) {
		this.appuser = appuser;
	}

	public String getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	
	public boolean isUseForAllInstances() {
		return this.useForAllInstances;
	}

	public void setUseForAllInstances(boolean useForAllInstances) {
		this.useForAllInstances = useForAllInstances;
	}

}
