/*
 * Holds the fields of one cluster as shown in cluster lists, along with the links inherited from
 * BaseResourceSupport.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 *
 * Vsphere cluster resource
 */
public class ClusterResource extends BaseResourceSupport {

	private String id;

	private String name;

	private String overallStatus;

	private String vsphereId;

	/**
	 * Access-control path for the cluster; this class stores it as given and does not derive it.
	 */
	private String rbacPath;

	/**
	 * Fixed to "cluster" with no setter, so every instance reports the same type.
	 */
	private final String resourceType = "cluster";

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOverallStatus() {
		return this.overallStatus;
	}

	public void setOverallStatus(String overallStatus) {
		this.overallStatus = overallStatus;
	}

	public String getVsphereId() {
		return this.vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	/**
	 * @return the resourceType
	 */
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
