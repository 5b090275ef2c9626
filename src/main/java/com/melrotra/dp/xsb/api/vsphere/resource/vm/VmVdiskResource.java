/*
 * Describes one virtual disk of a VM as a serializable bean, filled through setters, carrying the
 * vSphere id and RBAC path alongside the disk data. It extends the shared resource base. Its
 * resource type is fixed to vdisk and has a getter but no setter, so every instance reports the
 * same type.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.Map;

public class VmVdiskResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String diskType;
	/**
	 * Boxed, so it can be null when no capacity is known, unlike the int fields below, which
	 * default to 0 when never set.
	 */
	private Long capacityInBytes;
	private String diskObjectId;
	private int controllerKey;
	private int key;
	private int unitNumber;
	/**
	 * Free-form maps whose keys and value types are whatever the producer puts in.
	 */
	private Map<String, Object> deviceInfo;
	private Map<String, Object> backing;
	private String vsphereId;
	/**
	 * Holds a precomputed path string; this class only stores and returns it.
	 */
	private String rbacPath;
    private final String resourceType = "vdisk";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDiskType() {
		return diskType;
	}

	public void setDiskType(String diskType) {
		this.diskType = diskType;
	}

	public Long getCapacityInBytes() {
		return capacityInBytes;
	}

	public void setCapacityInBytes(Long capacityInBytes) {
		this.capacityInBytes = capacityInBytes;
	}

	public String getDiskObjectId() {
		return diskObjectId;
	}

	public void setDiskObjectId(String diskObjectId) {
		this.diskObjectId = diskObjectId;
	}

	public int getControllerKey() {
		return controllerKey;
	}

	public void setControllerKey(int controllerKey) {
		this.controllerKey = controllerKey;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(int unitNumber) {
		this.unitNumber = unitNumber;
	}
	
	public Map<String, Object> getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(Map<String, Object> deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public Map<String, Object> getBacking() {
		return backing;
	}

	public void setBacking(Map<String, Object> backing) {
		this.backing = backing;
	}
	
	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
