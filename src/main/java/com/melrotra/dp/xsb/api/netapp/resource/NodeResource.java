/*
 * API resource for one storage node: node id, name, host address, type, version, RBAC path, and
 * its site by both id and name. It extends BaseResourceSupport and only stores what the setters
 * give it; no field is derived from another.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class NodeResource extends BaseResourceSupport {

	private String nodeId;

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private String hostAddress;

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}

	private String type;

	public void setType(String type) {
		this.type = type;
	}

	private String version;

	public void setVersion(String version) {
		this.version = version;
	}

	private String rbacPath;

	public void setRbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}

	/**
	 * Site id and site name are set separately, and nothing here keeps them consistent with each
	 * other.
	 */
	private String siteId;

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	private String siteName;

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public String getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	public String getRbacPath() {
		return rbacPath;
	}
}
