/*
 * Describes one vSphere snapshot as a DTOProviderBase subclass: the ESX server, the VM name, a
 * creation time, a parent id and the vim25 snapshot tree node. Fields are only stored and
 * returned, and ECSchemaProperty annotations supply prompt text for three of them.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.VirtualMachineSnapshotTree;

public class VsphereVsnapShot extends DTOProviderBase {
	@ECSchemaProperty(promptText = "ESX Server")
	private String esxServer;
	/**
	 * Boxed, so null until set; parentId and info carry no ECSchemaProperty annotation.
	 */
	private Integer parentId;
	private VirtualMachineSnapshotTree info;
	
	/**
	 * Boxed Long, null until set, so unboxing getSnapCreationTime() into a long throws
	 * NullPointerException for a snapshot whose time was never stored.
	 */
	@ECSchemaProperty(promptText ="Snapshot Creation Time", type = "date", minValue = "0")
	private Long snapCreationTime;
	
	@ECSchemaProperty(promptText = "Virtual Machine Name")
	private String vm;

	public String getEsxServer() {
		return esxServer;
	}
	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}

	/**
	 * @return the snapCreationTime
	 */
	public Long getSnapCreationTime() {
		return snapCreationTime;
	}
	/**
	 * @param snapCreationTime the snapCreationTime to set
	 */
	public void setSnapCreationTime(Long snapCreationTime) {
		this.snapCreationTime = snapCreationTime;
	}
	/**
	 * @return the parentId
	 */
	
	public Integer getParentId() {
		return parentId;
	}
	/**
	 * @param parentId the parentId to set
	 */
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
	/**
	 * @return the info
	 */
	public VirtualMachineSnapshotTree getInfo() {
		return info;
	}
	/**
	 * @param info the info to set
	 */
	public void setInfo(VirtualMachineSnapshotTree info) {
		this.info = info;
	}
	public String getVm() {
		return vm;
	}
	public void setVm(String vm) {
		this.vm = vm;
	}
	
	
	
}
