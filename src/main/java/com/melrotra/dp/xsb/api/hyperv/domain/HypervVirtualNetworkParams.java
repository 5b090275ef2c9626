package com.melrotra.dp.xsb.api.hyperv.domain;

/**
 * The body of the network adapter requests: the adapter name and its static MAC address (none for a dynamic one).
 */
public class HypervVirtualNetworkParams {

	private String name;
	private String mac;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
