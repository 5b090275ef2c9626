package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.HashSet;
import java.util.Set;

/**
 * Class that holds the registered vclouds for translation to a json with hateoas
 */
public class VcloudsResource extends BaseResourceSupport {
	/**
	 * Set of vcloud resources
	 */
	@JsonProperty("vclouds")
	private Set<VcloudResource> vclouds = new HashSet<VcloudResource>();

	/**
	 * getter for Vcloud Set
	 * 
	 * @return the vclouds
	 */
	public Set<VcloudResource> getVclouds() {
		// Returns the live set, so additions made by a caller appear in the serialized "vclouds"
		// array.
		return vclouds;
	}

	/**
	 * @param vclouds
	 *            the vclouds to set
	 */
	public void setVclouds(Set<VcloudResource> vclouds) {
		// Replaces the initial empty set; passing null makes "vclouds" serialize as null instead
		// of an empty array.
		this.vclouds = vclouds;
	}

}
