/*
 * Holds one datastore as buildVsphereDatastore fills it: name, type, URL and multiple-host access
 * from the summary, one mount entry per host, the info converted to a map, and the datacenter
 * name, path and id. The id is derived after those fields are set, as "<datacenterId>*<encoded
 * url>". The single-datastore lookups also fill pathToRoot, rbacPathToRoot and vsphereId, while
 * getDatastoresWithPC sets only rbacPathToRoot. The summary form sets just the name and id.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.List;
import java.util.Map;

public class VsphereDatastore extends VsphereObject {


	private String destDatastoreId;
	private Map<String, Object> properties;

	private String vsphereId;

	private String datacenterId;
	private String datacenterName;
	private String datacenterPath;
	/**
	 * buildVsphereDatastore always sets a list here, empty when no host mounts were reported.
	 * Datastores built in summary form leave it null.
	 */
	private List<VsphereDatastoreHostMountInfo> datastoreHostMountInfo;
	private Map<String,Object> info;
	/**
	 * This is the MOR value of the datastore, or null when the entity had no MOR.
	 * getVsphereDatastoreObject uses it to look the entity up again so it can find the parent
	 * path.
	 */
	private String morVal;
	private Boolean multipleHostAccess;
	private String pathToRoot;
	private String rbacPathToRoot;
	/**
	 * The URL is the part of the id after '*', where it is stored encoded. A lookup by id decodes
	 * that part and compares it with this value, ignoring case.
	 */
	private String url;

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

	public List<VsphereDatastoreHostMountInfo> getDatastoreHostMountInfo() {
		return datastoreHostMountInfo;
	}

	public void setDatastoreHostMountInfo(List<VsphereDatastoreHostMountInfo> datastoreHostMountInfo) {
		this.datastoreHostMountInfo = datastoreHostMountInfo;
	}

	public Map<String,Object> getInfo() {
		return info;
	}

	public void setInfo(Map<String,Object> info) {
		this.info = info;
	}

	public String getMorVal() {
		return morVal;
	}

	public void setMorVal(String morVal) {
		this.morVal = morVal;
	}

	public Boolean getMultipleHostAccess() {
		return multipleHostAccess;
	}

	public void setMultipleHostAccess(Boolean multipleHostAccess) {
		this.multipleHostAccess = multipleHostAccess;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}}
