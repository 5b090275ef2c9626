/*
 * Describes one registered server: its connection settings (host address, port, SSL flag, user
 * name, type) and what the server reports, such as product name, version and OS type. It extends
 * VsphereResource and redeclares many of that class's fields, overriding their accessors, so
 * values set through this class live in its own fields. Every accessor stores or returns its value
 * unchanged, with no checks.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

/**
 * One registered vSphere server with what its server reports about itself.
 */
public class VsphereDetailResource extends VsphereResource {
	/**
	 * hostAddress, type and the fields from name to vsphereId below shadow private fields of the
	 * same names in VsphereResource, and these accessors never touch the parent's copies.
	 */
	private String hostAddress;
	/**
	 * A primitive int, so an unset port reads as 0 rather than null.
	 */
	private int portNumber;
	/**
	 * A boxed Boolean, so it is null until set, and unboxing it to a boolean while null throws.
	 */
	private Boolean sslConnection;
	private String type;
	private String username;

	private String comment;
	private String name;
	private String osType;
	private String productName;
	private String rbacPath;
	private String siteId;
	private String siteName;
	private String uniqueId;
	private String version;
	private String vsphereId;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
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

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Overrides the parent's getter, so the parent's getId(), which calls getVsphereId(), returns
	 * this field for a detail resource.
	 */
	public String getVsphereId() {
		return vsphereId;
	}

	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}
	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public Boolean getSslConnection() {
		return sslConnection;
	}

	public void setSslConnection(Boolean sslConnection) {
		this.sslConnection = sslConnection;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
