/*
 * Supplies Jackson with the JSON key "resourcepools" for a getElements list of RespoolResource.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.resourcepool;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The Interface RespoolsResourceNameMixIn.
 *
 */
public interface RespoolsResourceNameMixIn {

	/**
	 * Without this, Jackson would name the property "elements" after the getter.
	 */
	@JsonProperty(value = "resourcepools")
	public List<RespoolResource> getElements();
}
