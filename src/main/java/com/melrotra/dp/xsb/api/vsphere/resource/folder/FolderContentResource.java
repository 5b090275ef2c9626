/*
 * Carries the fields of one folder entry as a bean on BaseResourceSupport, each field with a plain
 * getter and setter that store values as given. Fields that are never set keep their defaults:
 * null for every object field and 0 for count. The list, the maps and the Properties object are
 * kept by reference, not copied.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.folder;

import java.util.Properties;

import java.util.List;

import java.util.Map;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * An entry of a folder (a folder, VM, vApp, datastore or other object).
 */
public class FolderContentResource extends BaseResourceSupport {
	/**
	 * getProperties returns this same map, so changes made through it show in the resource.
	 */
	private Map<String, Object> properties;

	/**
	 * A String, not a number, while count below is an int; the two are separate fields and nothing
	 * here keeps them in step.
	 */
	private String childEntityTotal;
	/**
	 * Stored as given; getChildTypes returns the same list, and a null stays null.
	 */
	private List<String> childTypes;
	/**
	 * A java.util.Properties, so entries live in a Hashtable and getProperty returns only String
	 * values.
	 */
	private Properties datacenterFolderIds;
	/**
	 * Boolean object: null when unset, which is not the same as false.
	 */
	private Boolean template;
	private String name;

	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int count;
	private String datacenterId;
	private String id;
	private Map<String,Object> metadata;
	private String parentFolderId;
	private String rbacPath;
	private String resourceCategory;
	private String resourceType;
	private String type;
	private String vsphereId;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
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

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getResourceCategory() {
		return resourceCategory;
	}

	public void setResourceCategory(String resourceCategory) {
		this.resourceCategory = resourceCategory;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}
	public String getChildEntityTotal() {
		return childEntityTotal;
	}

	public void setChildEntityTotal(String childEntityTotal) {
		this.childEntityTotal = childEntityTotal;
	}

	public List<String> getChildTypes() {
		return childTypes;
	}

	public void setChildTypes(List<String> childTypes) {
		this.childTypes = childTypes;
	}

	public Properties getDatacenterFolderIds() {
		return datacenterFolderIds;
	}

	public void setDatacenterFolderIds(Properties datacenterFolderIds) {
		this.datacenterFolderIds = datacenterFolderIds;
	}

	public Boolean getTemplate() {
		return template;
	}

	public void setTemplate(Boolean template) {
		this.template = template;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
}
