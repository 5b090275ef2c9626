package com.melrotra.dp.xsb.api.vcloud.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVdcCapacityUsage;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVdcComputeCapacity;

/**
 * Class that holds vdc object for translation to a json with hateoas
 */
public class VdcResource extends BaseResourceSupport {

	/**
	 * Vdc object Id
	 */
	@JsonProperty("id")
	private String vdcId;
	/**
	 * These fields carry no annotation, so their JSON names come from the public getters.
	 */
	private String name;
	private String description;
	private String allocationModel;
	/**
	 * The quotas are primitive ints, so a quota that was never set serializes as 0 and can't be
	 * told apart from a real zero.
	 */
	private int nicQuota;
	private int networkQuota;
	private int vmQuota;
	/**
	 * Read through isIsEnabled, so Jackson strips the "is" prefix and names this property
	 * "isEnabled".
	 */
	private boolean isIsEnabled;
	private int status;
	/**
	 * The capacity types are serialized as nested objects and are null until they are set.
	 */
	private VCDVdcComputeCapacity computeCapacity;
	private VCDVdcCapacityUsage storageCapacity;

	/**
	 * Get the vdcid from the data we got from the sdk
	 * 
	 * @return the vdcId
	 */
	public String getVdcId() {
		// The field annotation puts this value in the JSON as "id", not "vdcId". The assemblers
		// read it back to build link paths, so it must be set before the links are built.
		return vdcId;
	}

	/**
	 * Set vdc Id after getting the information from the SDK
	 * 
	 * @param vdcId
	 *            the vdcId to set
	 */
	public void setVdcId(String vdcId) {
		// Expected in urn form. The assemblers strip the "urn:vcloud:" prefix from this value to
		// form the self path.
		this.vdcId = vdcId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * name setter
	 * 
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * description setter
	 * 
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the allocationModel
	 */
	public String getAllocationModel() {
		return allocationModel;
	}

	/**
	 * allocation model setter
	 * 
	 * @param allocationModel
	 *            the allocationModel to set
	 */
	public void setAllocationModel(String allocationModel) {
		this.allocationModel = allocationModel;
	}

	/**
	 * nic quota getter
	 * 
	 * @return the nicQuota
	 */
	public int getNicQuota() {
		return nicQuota;
	}

	/**
	 * nic quota setter
	 * 
	 * @param nicQuota
	 *            the nicQuota to set
	 */
	public void setNicQuota(int nicQuota) {
		this.nicQuota = nicQuota;
	}

	/**
	 * Get the networkquota
	 * 
	 * @return the networkQuota
	 */
	public int getNetworkQuota() {
		return networkQuota;
	}

	/**
	 * Set the network quota
	 * 
	 * @param networkQuota
	 *            the networkQuota to set
	 */
	public void setNetworkQuota(int networkQuota) {
		this.networkQuota = networkQuota;
	}

	/**
	 * Get the vm quota
	 * 
	 * @return the vmQuota
	 */
	public int getVmQuota() {
		return vmQuota;
	}

	/**
	 * Set the vmQuota from the SDK response
	 * 
	 * @param vmQuota
	 *            the vmQuota to set
	 */
	public void setVmQuota(int vmQuota) {
		this.vmQuota = vmQuota;
	}

	/**
	 * Is the vdc objcet isEnabled in vcd
	 * 
	 * @return true or false
	 */
	public boolean isIsEnabled() {
		// Jackson maps this getter to "isEnabled", the same name that setIsEnabled uses.
		return isIsEnabled;
	}

	/**
	 * isenabled setter
	 * 
	 * @param isIsEnabled
	 *            the isIsEnabled to set
	 */
	public void setIsEnabled(boolean isIsEnabled) {
		this.isIsEnabled = isIsEnabled;
	}

	/**
	 * Get the status of the vdc object
	 * 
	 * @return the status
	 */
	public int getStatus() {
		// Passed through unchanged from the provider type. No mapping to a named state happens
		// here.
		return status;
	}

	/**
	 * Set the status of the vdc object
	 * 
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the computeCapacity
	 */
	public VCDVdcComputeCapacity getComputeCapacity() {
		return computeCapacity;
	}

	/**
	 * @param computeCapacity
	 *            the computeCapacity to set
	 */
	public void setComputeCapacity(VCDVdcComputeCapacity computeCapacity) {
		this.computeCapacity = computeCapacity;
	}

	/**
	 * @return the storageCapacity
	 */
	public VCDVdcCapacityUsage getStorageCapacity() {
		return storageCapacity;
	}

	/**
	 * @param storageCapacity
	 *            the storageCapacity to set
	 */
	public void setStorageCapacity(VCDVdcCapacityUsage storageCapacity) {
		this.storageCapacity = storageCapacity;
	}

}
