/*
 * Holds one virtual machine: the base id, name and type, plus its UUID, its host, datacenter and
 * parent VM folder ids, and its guest OS name. It also holds the overall status, the paths to the
 * root, a template flag, config and guest info as maps, the ids of the datastores it uses, and a
 * vSphere id.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.List;
import java.util.Map;

public class VsphereVm extends VsphereObject {


	/**
	 * This is a free-form property map, separate from the typed config and guestInfo maps.
	 */
	private Map<String, Object> properties;

	private String vsphereId;

	/**
	 * The config is kept as a generic map rather than a typed object, so callers look up its
	 * values by key.
	 */
	private Map<String,Object> config;
	private String datacenterId;
	private String guestFullName;
	private Map<String,Object> guestInfo;
	private String hostId;
	private String overallStatus;
	private String parentVmFolderId;
	private String pathToRoot;
	private String rbacPathToRoot;
	/**
	 * This is a primitive, so it reads false when never set. VsphereContent keeps its template
	 * flag as a nullable Boolean instead.
	 */
	private boolean template;
	private String uuid;
	/**
	 * The getter returns the stored array itself, so any change a caller makes to it shows up in
	 * this object.
	 */
	private String[] dataStorePks;

	public Map<String,Object> getConfig() {
		return config;
	}

	public void setConfig(Map<String,Object> config) {
		this.config = config;
	}

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
	}

	public String getGuestFullName() {
		return guestFullName;
	}

	public void setGuestFullName(String guestFullName) {
		this.guestFullName = guestFullName;
	}

	public Map<String,Object> getGuestInfo() {
		return guestInfo;
	}

	public void setGuestInfo(Map<String,Object> guestInfo) {
		this.guestInfo = guestInfo;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}

	public String getParentVmFolderId() {
		return parentVmFolderId;
	}

	public void setParentVmFolderId(String parentVmFolderId) {
		this.parentVmFolderId = parentVmFolderId;
	}

	public String getPathToRoot() {
		return pathToRoot;
	}

	public void setPathToRoot(String pathToRoot) {
		this.pathToRoot = pathToRoot;
	}

	public String getRbacPathToRoot() {
		return rbacPathToRoot;
	}

	public void setRbacPathToRoot(String rbacPathToRoot) {
		this.rbacPathToRoot = rbacPathToRoot;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public String[] getDataStorePks() {
		return dataStorePks;
	}

	public void setDataStorePks(String[] dataStorePks) {
		this.dataStorePks = dataStorePks;
	}
}
