/*
 * Pairs a node address with a connected flag; both are boxed, so either stays null until its
 * setter runs.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

public class WmiMsftIscsiTarget {
	
	private String nodeAddress; 
	private Boolean isConnected;
	
	public String getNodeAddress() {
		return nodeAddress;
	}
	public void setNodeAddress(String nodeAddress) {
		this.nodeAddress = nodeAddress;
	}
	public Boolean getIsConnected() {
		return isConnected;
	}
	public void setIsConnected(Boolean isConnected) {
		this.isConnected = isConnected;
	}
	
	

}
