/*
 * Carries the fields the API shows for one registered server: names and versions as strings, RBAC
 * and site data, two free-form maps and a user reference. getId and setId are aliases that go
 * through getVsphereId and setVsphereId, so the resource holds a single id value. Every other
 * accessor stores or returns its value as given.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A registered vSphere server as the API shows it.
 */
public class VsphereResource extends BaseResourceSupport {
	/**
	 * Stored and returned as given; this class never fills it itself.
	 */
	private ObjWithHref user;

	/**
	 * Both maps are kept by reference, not copied, so changes the caller makes to a map after
	 * setting it show through in this resource.
	 */
	private Map<String, Object> appCredentials;

	private Map<String, Object> properties;

	private String hostAddress;
	private String name;
	private String osType;
	private String productName;
	private String type;
	private String version;

	private String rbacPath;
	private String siteId;
	private String siteName;
	/**
	 * Backs both vsphereId and id, so a subclass that overrides getVsphereId also changes what
	 * getId returns.
	 */
	private String vsphereId;

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	/** The same id under the name that the readers of a registration (the inventory job's node) take it by. */
	public String getId() {
		return getVsphereId();
	}

	/**
	 * Writes through setVsphereId, so after setId("7") both getId() and getVsphereId() return "7".
	 */
	public void setId(String id) {
		setVsphereId(id);
	}
	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public Map<String, Object> getAppCredentials() {
		return appCredentials;
	}

	public void setAppCredentials(Map<String, Object> appCredentials) {
		this.appCredentials = appCredentials;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}
}
