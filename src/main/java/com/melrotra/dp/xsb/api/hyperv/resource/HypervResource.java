/*
 * Holds a server's identifying fields and its site, given both by ID and by name, as plain mutable
 * properties with no checks; HypervDetailResource adds the connection settings on top.
 */
package com.melrotra.dp.xsb.api.hyperv.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A registered Hyper-V server as the list shows it.
 */
public class HypervResource extends BaseResourceSupport {

	private String id;
	private String name;
	private String hostAddress;
	/**
	 * siteId and siteName are set independently, so nothing here keeps them consistent with each
	 * other.
	 */
	private String siteId;
	private String siteName;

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

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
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
}
