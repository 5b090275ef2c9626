package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.HashSet;
import java.util.Set;

/**
 * Resource class for set of VMs for HATEOES
 * 
 * 
 */
public class VmsResource extends BaseResourceSupport {

	/**
	 * Starts empty, so an unset resource serializes "vms" as an empty array rather than null. The
	 * set keeps no order.
	 */
	@JsonProperty("vms")
	private Set<VmResource> vms = new HashSet<VmResource>();

	/**
	 * Get the set of VMs
	 * 
	 * @return set of VMs
	 */
	public Set<VmResource> getVms() {
		return vms;
	}

	/**
	 * Sets the VMs
	 * 
	 * @param vms
	 *            set of VMs
	 */
	public void setVms(Set<VmResource> vms) {
		this.vms = vms;
	}

}
