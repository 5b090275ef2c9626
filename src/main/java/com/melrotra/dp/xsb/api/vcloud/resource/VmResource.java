/*
 * Holds one vCloud Director VM as a Jackson bean. VmDetailResource extends it with the operating
 * system and network connections.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A VM of a vCloud Director for translation to a json with hateoas.
 */
public class VmResource extends BaseResourceSupport {

	/**
	 * Serialized under the JSON key "id" rather than "vmId".
	 */
	@JsonProperty("id")
	private String vmId;
	private String name;
	private String description;
	/**
	 * A primitive, so an unset value reads as false.
	 */
	private boolean deployed;
	/**
	 * Raw int code that is not mapped to a name here. An unset status reads as 0.
	 */
	private int status;

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDeployed() {
		return deployed;
	}

	public void setDeployed(boolean deployed) {
		this.deployed = deployed;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
