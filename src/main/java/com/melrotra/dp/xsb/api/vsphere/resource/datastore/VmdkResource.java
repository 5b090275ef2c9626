/*
 * Carries one virtual disk file's fields as a bean on BaseResourceSupport, each field with a plain
 * getter and setter that store and return values unchanged; the metadata map is kept by reference,
 * not copied.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import java.util.Map;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A virtual disk file on a datastore.
 */
public class VmdkResource extends BaseResourceSupport {
	private String hostId;
	/**
	 * getMetadata returns the same map that was set.
	 */
	private Map<String,Object> metadata;
	private String name;
	/**
	 * A primitive long, so an unset time reads as 0 rather than null, and an unset time can't be
	 * told apart from a real value of 0.
	 */
	private long modifiedTime;
	private String owner;
	private String path;
	/**
	 * A Long object, unlike modifiedTime, so a size that was never set reads as null.
	 */
	private Long size;
	private String type;

	private String id;
	private String rbacPath;
	private String vsphereId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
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

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
