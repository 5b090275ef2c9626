/*
 * Mutable holder for one VM, with no checks in its setters. VcloudProviderImpl's toVm sets vmId
 * from the entity's own id as given and vappId from its parent's urn cut down by bareId.
 */
package com.melrotra.dp.xsb.vcloudprovider.type;

import java.util.List;

/**
 * A VM of a vApp; vappId is its vApp's id.
 */
public class VCDVm {

	private String vmId;
	private String vappId;
	private String name;
	private String description;
	private boolean deployed;
	/**
	 * toVm sets 0 when the source status is missing or not a number, so 0 cannot be told apart
	 * from a missing status.
	 */
	private int status;
	private String operatingSystem;
	/**
	 * toVm stores the client's list as is, checking only that it is a List, and both getter and
	 * setter pass the same list reference.
	 */
	private List<String> networkConnections;

	public String getVmId() {
		return vmId;
	}

	public void setVmId(String vmId) {
		this.vmId = vmId;
	}

	public String getVappId() {
		return vappId;
	}

	public void setVappId(String vappId) {
		this.vappId = vappId;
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

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public List<String> getNetworkConnections() {
		return networkConnections;
	}

	public void setNetworkConnections(List<String> networkConnections) {
		this.networkConnections = networkConnections;
	}
}
