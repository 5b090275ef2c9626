package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 *
 * Vsphere host resource
 */
public class HostResource extends BaseResourceSupport {

	/**
	 * Serialized as "id", the same key ClusterResource uses.
	 */
	@JsonProperty("id")
	private String hostId;

	private String name;

	private String comment;

	private String hostAddress;

	private String configProductVersion;

	private String vsphereId;

	/**
	 * Final and without a setter, so every host resource reports "host".
	 */
	private final String resourceType = "host";

	/**
	 * Set by the assemblers and not computed here.
	 */
	private String rbacPath;

	/**
	 * @return the hostId
	 */
	public String getHostId() {
		return hostId;
	}

	/**
	 * @param hostId
	 *            the hostId to set
	 */
	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the hostAddress
	 */
	public String getHostAddress() {
		return hostAddress;
	}

	/**
	 * @param hostAddress
	 *            the hostAddress to set
	 */
	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	/**
	 * @return the configProductVersion
	 */
	public String getConfigProductVersion() {
		return configProductVersion;
	}

	/**
	 * @param configProductVersion
	 *            the configProductVersion to set
	 */
	public void setConfigProductVersion(String configProductVersion) {
		this.configProductVersion = configProductVersion;
	}

	/**
	 * @return the resourceType
	 */
	public String getResourceType() {
		return resourceType;
	}

	/**
	 * @return the vsphereId
	 */
	public String getVsphereId() {
		return vsphereId;
	}

	/**
	 * @param vsphereId
	 *            the vsphereId to set
	 */
	public void setVsphereId(String vsphereId) {
		this.vsphereId = vsphereId;
	}

	public String getRbacPath() {
		return rbacPath;
	}

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
