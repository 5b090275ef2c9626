package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.HashSet;
import java.util.Set;

/**
 * Class that translates the Vm disk objects to a json with hateoas
 */
public class VmDisksResource extends BaseResourceSupport {
	/**
	 * Set of vm disk resources
	 */
	@JsonProperty("disks")
	private Set<VmDiskResource> vmdisks = new HashSet<VmDiskResource>();

	/**
	 * @return the vmdisks
	 */
	public Set<VmDiskResource> getVmdisks() {
		// The JSON name is "disks" (from the field annotation), even though the accessors say
		// vmdisks.
		return vmdisks;
	}

	/**
	 * @param vmdisks the vmdisks to set
	 */
	public void setVmdisks(Set<VmDiskResource> vmdisks) {
		// Passing null makes "disks" serialize as null instead of an empty array.
		this.vmdisks = vmdisks;
	}

	
}
