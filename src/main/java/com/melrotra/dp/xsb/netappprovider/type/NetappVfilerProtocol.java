package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A protocol allowed or disallowed on a vfiler.
 */
public class NetappVfilerProtocol {

	private String protocol;

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
}
