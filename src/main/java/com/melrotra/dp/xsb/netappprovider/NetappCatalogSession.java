package com.melrotra.dp.xsb.netappprovider;

/**
 * The caller's session and the storage system (node) that a catalog query is made for.
 */
public class NetappCatalogSession {

	private String sessionId;

	private String nodeId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
