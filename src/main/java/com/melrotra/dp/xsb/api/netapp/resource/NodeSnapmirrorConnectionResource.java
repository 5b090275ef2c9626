/*
 * API resource for one SnapMirror connection that carries the connection info and a fixed resource
 * type.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorConnectionInfo;

public class NodeSnapmirrorConnectionResource extends BaseResourceSupport {

	private static final String SNAPMIRROR_CONNECTION = "snapmirrorconnection";
	
	/**
	 * Serializes the connection's own properties at the top level next to the links instead of
	 * nesting them.
	 */
	@JsonUnwrapped
	private NetappSnapmirrorConnectionInfo connection;
	/**
	 * Fixed value reported for every instance; it has no setter.
	 */
	private String resourceType = SNAPMIRROR_CONNECTION;
	
	
	public NodeSnapmirrorConnectionResource(NetappSnapmirrorConnectionInfo connection) {
		super();
		this.connection = connection;
	}
	public NetappSnapmirrorConnectionInfo getConnection() {
		return connection;
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
	
}
