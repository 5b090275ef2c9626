package com.melrotra.dp.xsb.netappprovider.type;

/**
 * One host entry of an NFS export security rule: a host name, IP address or netgroup, or all hosts.
 */
public class NetappNfsExportsHostnameInfo {

	private Boolean allHosts;
	private String name;
	private Boolean negate;

	public Boolean isAllHosts() {
		return allHosts;
	}
	public void setAllHosts(Boolean allHosts) {
		this.allHosts = allHosts;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNegate(Boolean negate) {
		this.negate = negate;
	}

	public Boolean getNegate() {
		return negate;
	}
}
