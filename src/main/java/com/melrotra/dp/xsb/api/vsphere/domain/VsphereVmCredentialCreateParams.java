/*
 * Mutable request bean for creating a VM credential. It carries the VM ID, an instance name, a
 * comment, a flag for using system credentials for apps, and user and key references that include
 * hrefs. It does no validation, and every field starts as null.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.type.KeyWithHref;
import com.melrotra.dp.xsb.commons.type.ObjWithHref;

public class VsphereVmCredentialCreateParams {

	private String vmId;

	private String instanceName;

	private String comment;

	/**
	 * The field is a boxed Boolean, so an omitted value stays null and is distinct from an
	 * explicit false.
	 */
	private Boolean useSystemCredentialsForApps;

	private ObjWithHref user;

	private KeyWithHref key;

	public Boolean getUseSystemCredentialsForApps() {
		return useSystemCredentialsForApps;
	}

	public void setUseSystemCredentialsForApps(Boolean useSystemCredentialsForApps) {
		this.useSystemCredentialsForApps = useSystemCredentialsForApps;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	public KeyWithHref getKey() {
		return key;
	}

	public void setKey(KeyWithHref key) {
		this.key = key;
	}
}
