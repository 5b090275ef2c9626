/*
 * Describes a vApp as a plain bean: id, name, overall status, vApp state, instance UUID, morVal,
 * parent folder, two root path strings, the owning datacenter and a free-form property map. Unlike
 * VsphereHost, it does not extend VsphereObject, so it declares its own id and name. Each accessor
 * reads or writes one field directly with no checks.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.Map;

public class VsphereVapp {

	private String id;
	private String name;
	private String overallStatus;
	/**
	 * The accessors for this field are named getvAppState and setvAppState, keeping the lower-case
	 * v right after get and set to match the field name.
	 */
	private String vAppState;
	private String instanceUuid;
	private String morVal;
	private String parentFolderId;
	/**
	 * pathToRoot and rbacPathToRoot are two independent strings. Nothing here derives one from the
	 * other or from parentFolderId, so callers must keep them in step.
	 */
	private String pathToRoot;
	private String rbacPathToRoot;
	private String datacenterId;
	/**
	 * The map is held by reference, so changes through getProperties alter this vApp's data.
	 */
	private Map<String, Object> properties;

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

	public String getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}

	public String getvAppState() {
		return vAppState;
	}

	public void setvAppState(String vAppState) {
		this.vAppState = vAppState;
	}

	public String getInstanceUuid() {
		return instanceUuid;
	}

	public void setInstanceUuid(String instanceUuid) {
		this.instanceUuid = instanceUuid;
	}

	public String getMorVal() {
		return morVal;
	}

	public void setMorVal(String morVal) {
		this.morVal = morVal;
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public String getPathToRoot() {
		return pathToRoot;
	}

	public void setPathToRoot(String pathToRoot) {
		this.pathToRoot = pathToRoot;
	}

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public String getRbacPathToRoot() {
		return rbacPathToRoot;
	}

	public void setRbacPathToRoot(String rbacPathToRoot) {
		this.rbacPathToRoot = rbacPathToRoot;
	}
}
