package com.melrotra.dp.xsb.api.vcloud.resource;

import java.util.List;

/**
 * Detail view of a VM of a vCloud Director, with its operating system and network connections.
 */
public class VmDetailResource extends VmResource {

	private String operatingSystem;
	private List<String> networkConnections;

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public List<String> getNetworkConnections() {
		return networkConnections;
	}

	public void setNetworkConnections(List<String> networkConnections) {
		this.networkConnections = networkConnections;
	}
}
