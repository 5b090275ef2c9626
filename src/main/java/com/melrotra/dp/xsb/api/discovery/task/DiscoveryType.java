/*
 * Kinds of system a discovery task can target, each paired with the lowercase name that server
 * links use as their resource path segment.
 */
package com.melrotra.dp.xsb.api.discovery.task;

public enum DiscoveryType {
	DISCOVERY_NETAPP("netapp"),
	DISCOVERY_HYPERV("hyperv"),
	DISCOVERY_VSPHERE("vsphere"),
	DISCOVERY_IBMSVC("ibmsvc"),
	DISCOVERY_EMCVNX("emcvnx"),
	DISCOVERY_FAKE("fake");
	
	private String resourceType;
	
	DiscoveryType(String resourceType) {
		this.resourceType = resourceType;
	}
	
	public String toResourceType() {
		return resourceType;
	}
}
