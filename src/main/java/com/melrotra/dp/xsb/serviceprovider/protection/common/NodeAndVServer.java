/*
 * Pairs a node id with a vServer name so the pair can be used as a key in hashed collections.
 * equals and hashCode are both built on the string nodeId + "_" + vServer, so they always agree. A
 * null field becomes "null" in that string, so ("a_b", "c") equals ("a", "b_c").
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

/**
 * Identifies a node together with its vServer.
 */
public class NodeAndVServer {
	private String nodeId;
	private String vServer;
	
	public NodeAndVServer(String nodeId, String vServer){
		this.nodeId = nodeId;
		this.vServer = vServer;
	}
	/**
	 * @return current value of nodeId
	 */
	public String getNodeId() {
		return nodeId;
	}

	/**
	 * @return current value of vServer
	 */
	public String getvServer() {
		return vServer;
	}
	
	@Override
	public boolean equals(Object obj) {
	
		if(obj == null || (!(obj instanceof NodeAndVServer))) return false;
		if(obj == this) return true;
		NodeAndVServer target = (NodeAndVServer)obj;
		// Comparing the joined strings, not the fields one by one, is what lets differently split
		// pairs match.
		String targetCombined = target.getNodeId() + "_" + target.getvServer();
		String combined = nodeId + "_" + vServer;
		return combined.equals(targetCombined);
	}


	@Override
	public int hashCode() {
		String combined = nodeId + "_" + vServer;
		return combined.hashCode();
	}
}
