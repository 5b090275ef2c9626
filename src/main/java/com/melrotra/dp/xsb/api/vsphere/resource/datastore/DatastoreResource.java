/*
 * Carries the fields of one datastore as a bean on BaseResourceSupport: private fields, each with
 * a plain getter and setter. No method checks, converts or copies anything, so a null is stored as
 * given. Both maps (properties and metadata) are kept by reference, so a caller that changes a map
 * after setting it changes this resource too.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import java.util.Map;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A datastore of a vSphere server.
 */
public class DatastoreResource extends BaseResourceSupport {
	/**
	 * Free-form extra values; getProperties returns this same map, not a copy.
	 */
	private Map<String, Object> properties;

	/**
	 * Set on its own; nothing here links it to id or fills it from another field.
	 */
	private String destDatastoreId;
	private String id;
	private Map<String,Object> metadata;
	private String datacenterId;
	private String datacenterName;
	private String datacenterPath;
	/**
	 * A Boolean object, so an unset value is null, which callers must tell apart from false.
	 */
	private Boolean multipleHostAccess;
	/**
	 * Held apart from datastoreUrl below; the two have separate setters and nothing keeps them
	 * equal.
	 */
	private String url;
	private String type;

	private String accessMode;
	private String datastoreUrl;
	private String name;
	/**
	 * rbacPath and vsphereId are plain strings here; the code that builds the resource fills them,
	 * and both stay null if it does not.
	 */
	private String rbacPath;
	private String vsphereId;

	public String getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(String accessMode) {
		this.accessMode = accessMode;
	}

	public String getDatastoreUrl() {
		return datastoreUrl;
	}

	public void setDatastoreUrl(String datastoreUrl) {
		this.datastoreUrl = datastoreUrl;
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
	public String getDestDatastoreId() {
		return destDatastoreId;
	}

	public void setDestDatastoreId(String destDatastoreId) {
		this.destDatastoreId = destDatastoreId;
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

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(String datacenterId) {
		this.datacenterId = datacenterId;
	}

	public String getDatacenterName() {
		return datacenterName;
	}

	public void setDatacenterName(String datacenterName) {
		this.datacenterName = datacenterName;
	}

	public String getDatacenterPath() {
		return datacenterPath;
	}

	public void setDatacenterPath(String datacenterPath) {
		this.datacenterPath = datacenterPath;
	}

	public Boolean getMultipleHostAccess() {
		return multipleHostAccess;
	}

	public void setMultipleHostAccess(Boolean multipleHostAccess) {
		this.multipleHostAccess = multipleHostAccess;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
