/*
 * Plain holder for one resource on a NetApp system: its id, its name, the id of the system that
 * holds it, its category and type, its RBAC path and its current file count. Every field starts
 * null and is set only through a setter. Getters return the stored value as it is.
 */
package com.melrotra.dp.xsb.api.netapp.domain;

public class NetappContent {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	private String netappId;

	public String getNetappId() {
		return netappId;
	}

	public void setNetappId(String netappId) {
		this.netappId = netappId;
	}

	private String resourceCategory;

	public void setResourceCategory(String resourceCategory) {
		this.resourceCategory = resourceCategory;
	}

	private String resourceType;

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	private String rbacPath;

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	/**
	 * A boxed Double, so a count that was never set stays null instead of reading as zero.
	 */
	private Double currFileCount;

	public void setCurrFileCount(Double currFileCount) {
		this.currFileCount = currFileCount;
	}

	public String getName() {
		return name;
	}

	public String getResourceCategory() {
		return resourceCategory;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public Double getCurrFileCount() {
		return currFileCount;
	}
}
