/*
 * Carries one network address, its address family and its status as three strings, stored and
 * returned unchanged; all three are null until their setters run.
 */
package com.melrotra.dp.xsb.netappprovider.type;

/**
 * A network address a protocol is served on.
 */
public class NetappNetaddr {

	private String address;

	public void setAddress(String address) {
		this.address = address;
	}

	private String family;

	public void setFamily(String family) {
		this.family = family;
	}

	private String status;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public String getFamily() {
		return family;
	}

	public String getStatus() {
		return status;
	}
}
