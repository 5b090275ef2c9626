/*
 * Holds one VmCredential with a fixed resource type and an RBAC path, extending the base resource
 * support.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredential;

public class VmCredentialResource extends BaseResourceSupport{
	
	/**
	 * Jackson writes the credential's properties inline into this object's JSON rather than under
	 * a nested key.
	 */
	@JsonUnwrapped
	private VmCredential vmCredential;
	
	private final String resourceType = "vmCredential";
	
	private String rbacPath;
	
	public VmCredential getVmCredential() {
		return vmCredential;
	}

	public void setVmCredential(VmCredential vmCredential) {
		this.vmCredential = vmCredential;
	}
	
	public String getResourceType() {
	    return resourceType;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
	
}
