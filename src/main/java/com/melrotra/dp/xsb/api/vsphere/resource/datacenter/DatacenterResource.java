/*
 * Describes one datacenter of a server: its id, name, type, path, RBAC path, the server's id, and
 * two maps, properties and metadata. The accessors store and return each value unchanged.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datacenter;

import java.util.Map;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A datacenter of a vSphere server.
 */
public class DatacenterResource extends BaseResourceSupport {
	/**
	 * properties and metadata are distinct maps with separate accessors, and each is kept by
	 * reference, not copied.
	 */
	private Map<String, Object> properties;

	private String type;

	private String datacenterPath;
	private String id;
	private Map<String,Object> metadata;
	private String name;
	private String rbacPath;
	/**
	 * Set independently of id; nothing in this class ties the two together.
	 */
	private String vsphereId;

	public String getDatacenterPath() {
		return datacenterPath;
	}

	public void setDatacenterPath(String datacenterPath) {
		this.datacenterPath = datacenterPath;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Map<String,Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String,Object> metadata) {
		this.metadata = metadata;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
