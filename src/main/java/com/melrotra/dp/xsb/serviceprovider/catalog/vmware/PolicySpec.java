/*
 * Plain holder of a resource type and an ordered list of host specs, each pairing a node name with
 * an ESX URI.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.vmware;

import java.util.ArrayList;
import java.util.List;

public class PolicySpec {
	
	private String resourceType;
	
	public static class HostSpec {
		private String nodeName;
		private String esxURI;
		public HostSpec(String nodeName,String esxURI) {
			this.nodeName = nodeName;
			this.esxURI = esxURI;
		}
		public String getNodeName() {
			return nodeName;
		}
		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}
		public String getEsxURI() {
			return esxURI;
		}
		public void setEsxURI(String esxURI) {
			this.esxURI = esxURI;
		}
		
		
	}
	
	/**
	 * Starts empty and has no setter, so it is never null.
	 */
	private List<HostSpec> hostSpecs = new ArrayList<>();
	
	public  String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	
	/**
	 * Returns the live list, so a caller's changes show in this spec; addHostSpecs appends and
	 * keeps duplicates.
	 */
	public List<HostSpec> getHostSpecs() {
		return hostSpecs;
	}
	public void addHostSpecs(HostSpec hostSpecs) {
		this.hostSpecs.add(hostSpecs);
	}
	
	
}
