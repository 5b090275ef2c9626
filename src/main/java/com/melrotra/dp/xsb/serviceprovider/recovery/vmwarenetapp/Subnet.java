package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

/**
 * A subnet of a recovered VM's network configuration, as a policy's subnet mapping names it.
 */
public class Subnet {

	private String uri;
	private String subnet;

	public Subnet() {
	}

	public Subnet(String subnet) {
		this.subnet = subnet;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getSubnet() {
		return subnet;
	}

	public void setSubnet(String subnet) {
		this.subnet = subnet;
	}
}
