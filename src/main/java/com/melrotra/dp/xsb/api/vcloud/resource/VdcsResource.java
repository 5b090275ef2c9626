package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.HashSet;
import java.util.Set;

/**
 * Class that translates the Vdc objects to a json with hateoas
 */
public class VdcsResource extends BaseResourceSupport {
	/**
	 * Set of vdc resources
	 */
	@JsonProperty("vdcs")
	private Set<VdcResource> vdcs = new HashSet<VdcResource>();

	/**
	 * getter for Vdc Set
	 * 
	 * @return the vdcs
	 */
	public Set<VdcResource> getVdcs() {
		// Returns the live set that backs the "vdcs" JSON array.
		return vdcs;
	}

	/**
	 * @param vdcs
	 *            the vdcs to set
	 */
	public void setVdcs(Set<VdcResource> vdcs) {
		// Passing null makes "vdcs" serialize as null instead of an empty array.
		this.vdcs = vdcs;
	}

}
