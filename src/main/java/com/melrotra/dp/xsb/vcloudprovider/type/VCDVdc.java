/*
 * Mutable holder for one virtual data center, with no checks in its setters. VcloudProviderImpl's
 * toVdc fills the plain fields from the entity map and builds computeCapacity and storageCapacity
 * with Jackson from nested maps.
 */
package com.melrotra.dp.xsb.vcloudprovider.type;

/**
 * A virtual data center of an organization; orgId is its organization's id.
 */
public class VCDVdc {

	private String vdcId;
	/**
	 * toVdc fills this from the parent's urn cut down by bareId, while vdcId keeps the entity's id
	 * as given.
	 */
	private String orgId;
	private String name;
	private String description;
	private String allocationModel;
	/**
	 * As with networkQuota and vmQuota, toVdc stores 0 when the source value is missing or not a
	 * number, and narrows larger numbers to int.
	 */
	private int nicQuota;
	private int networkQuota;
	private int vmQuota;
	/**
	 * Because the field is named isEnabled, its accessors are isIsEnabled and setIsEnabled. toVdc
	 * sets it true only for a Boolean TRUE under the key "isEnabled".
	 */
	private boolean isEnabled;
	private int status;
	/**
	 * Holds two usages, one for cpu and one for memory, while storageCapacity below is a single
	 * usage.
	 */
	private VCDVdcComputeCapacity computeCapacity;
	private VCDVdcCapacityUsage storageCapacity;

	public String getVdcId() {
		return vdcId;
	}

	public void setVdcId(String vdcId) {
		this.vdcId = vdcId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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

	public String getAllocationModel() {
		return allocationModel;
	}

	public void setAllocationModel(String allocationModel) {
		this.allocationModel = allocationModel;
	}

	public int getNicQuota() {
		return nicQuota;
	}

	public void setNicQuota(int nicQuota) {
		this.nicQuota = nicQuota;
	}

	public int getNetworkQuota() {
		return networkQuota;
	}

	public void setNetworkQuota(int networkQuota) {
		this.networkQuota = networkQuota;
	}

	public int getVmQuota() {
		return vmQuota;
	}

	public void setVmQuota(int vmQuota) {
		this.vmQuota = vmQuota;
	}

	public boolean isIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public VCDVdcComputeCapacity getComputeCapacity() {
		return computeCapacity;
	}

	public void setComputeCapacity(VCDVdcComputeCapacity computeCapacity) {
		this.computeCapacity = computeCapacity;
	}

	public VCDVdcCapacityUsage getStorageCapacity() {
		return storageCapacity;
	}

	public void setStorageCapacity(VCDVdcCapacityUsage storageCapacity) {
		this.storageCapacity = storageCapacity;
	}
}
