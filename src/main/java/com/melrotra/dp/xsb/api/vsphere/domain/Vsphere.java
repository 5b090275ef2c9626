/*
 * Carries one registered vSphere server between the API, VsphereRegistar and VsphereStore as a
 * mutable bean, and its setters do no checking. VsphereRegistar fills it from the create
 * parameters and applies the SSL and port defaults. After logging in to the server, it adds the
 * unique id and the properties JSON.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.api.commons.job.NodeId;

import com.melrotra.dp.xsb.commons.type.ObjWithHref;

import java.util.Map;

/**
 * A registered vSphere server (vCenter or ESX): its address, credentials and what it reports about itself.
 */
public class Vsphere implements NodeId {
	/**
	 * VsphereRegistar reads a Boolean "useVsphereCredentials" entry from this map, and update
	 * replaces the whole map.
	 */
	private Map<String,Object> appCredentials;
	private String comment;
	private String hostAddress;
	private String id;
	private String name;
	private String osType;
	/**
	 * Plaintext or encrypted depending on the stage: VsphereRegistar encrypts it before writing to
	 * the store and decrypts it on the objects that create, update and read return.
	 */
	private String password;
	/**
	 * 0 means not set, and VsphereRegistar then replaces it with the default HTTP or HTTPS port.
	 */
	private int portNumber;
	private String productName;
	private Map<String,Object> properties;
	/**
	 * JSON text of the resource properties. VsphereRegistar rewrites it with an "additional_info"
	 * entry after each login.
	 */
	private String propertiesJson;
	private String siteId;
	/**
	 * Boxed so that null can mean not chosen. Create turns null into true, and the flag must be
	 * non-null before the port default is applied, because that step unboxes it.
	 */
	private Boolean sslConnection;
	private String type;
	/**
	 * Derived from the server's about info and host address at login. No two registrations may
	 * share it, and the comparison ignores case.
	 */
	private String uniqueId;
	private ObjWithHref user;
	private String username;
	private String version;

	public Map<String,Object> getAppCredentials() {
		return appCredentials;
	}

	public void setAppCredentials(Map<String,Object> appCredentials) {
		this.appCredentials = appCredentials;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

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

	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public Map<String,Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String,Object> properties) {
		this.properties = properties;
	}

	public String getPropertiesJson() {
		return propertiesJson;
	}

	public void setPropertiesJson(String propertiesJson) {
		this.propertiesJson = propertiesJson;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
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

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public ObjWithHref getUser() {
		return user;
	}

	public void setUser(ObjWithHref user) {
		this.user = user;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/** The node id under which the catalog job knows this vSphere: its id. */
	@Override
	public String getNodeId() {
		return id;
	}

	/**
	 * Set on its own and not derived from siteId. getSiteName returns it for NodeId.
	 */
	private String siteName;

	@Override
	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
}
