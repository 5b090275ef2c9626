package com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.impl;

/**
 * The NetApp node of a file, as the NetApp API reports it: its host name and its system id and name.
 */
public class NetappNodeResponse {
	private String name;
	private String systemId;
	private String systemName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
}
