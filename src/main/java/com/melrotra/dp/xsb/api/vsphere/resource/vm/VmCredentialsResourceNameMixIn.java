/*
 * Annotates a getElements() method so Jackson names its list of credential resources
 * vmCredentials.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VmCredentialsResourceNameMixIn {
	
	@JsonProperty("vmCredentials")
	public List<VmCredentialResource> getElements();

}
