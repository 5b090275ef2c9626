package com.melrotra.dp.xsb.serviceprovider.protection.netapp.maintenance;

/**
 * Holds a node id and vServer pair.
 * Useful when building maps using these two values as keys.
 */
public class NodeAndVServer {
	private String nodeId;
	private String vServer;
	public NodeAndVServer(String nodeId, String vServer) {
		super();
		this.nodeId = nodeId;
		this.vServer = vServer;
	}
	/**
	 * @return the nodeId
	 */
	public String getNodeId() {
		return nodeId;
	}
	/**
	 * @return the vServer
	 */
	public String getvServer() {
		return vServer;
	}

	@Override
	public boolean equals(Object obj) {
		
		// The instanceof check alone already returns false for null.
		if (obj == null || !(obj instanceof NodeAndVServer)) {
			return false;
		}
		
		if (obj == this) {
			return true;
		}
		
		NodeAndVServer nodeAndVServerAgainst = (NodeAndVServer) obj;
		
		// Fields are joined with "_", so ("a_b", "c") equals ("a", "b_c"), and a null field
		// compares equal to the text "null".
		final String againstKey = nodeAndVServerAgainst.getNodeId() + "_" + nodeAndVServerAgainst.getvServer();
		final String myKey = this.nodeId + "_" + this.vServer;
		
		return myKey.equals(againstKey);
	}
	@Override
	public int hashCode() {
		// Built from the same joined key as equals, so equal objects share a hash code.
		String myKey = this.nodeId + "_" + this.vServer;
		return myKey.hashCode();
	}
}
