/*
 * Response wrapper for vserver peer information. @JsonUnwrapped places the peer's fields at the
 * top level of the JSON, alongside resourceType and the inherited base fields.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserverPeerInfo;

public class NodeVserverPeerDetailResource extends BaseResourceSupport
{
	private static final String VSERVERPEER = "vserver peer";

	@JsonUnwrapped
	private NetappVserverPeerInfo vserverPeer;
	

	/**
	 * Set to "vserver peer" in the constructor and has no setter, so every instance reports that
	 * value.
	 */
	private String resourceType;
	
	public NodeVserverPeerDetailResource(NetappVserverPeerInfo vserverPeer)
	{
		this.resourceType = VSERVERPEER;
		this.vserverPeer = vserverPeer;
	}
	public NetappVserverPeerInfo getVserverPeer()
	{
		return vserverPeer;
	}

	public void setVserverPeer(NetappVserverPeerInfo vserverPeer)
	{
		this.vserverPeer = vserverPeer;
	}
	
	/**
	 * @return the resourceType
	 */
	public String getResourceType()
	{
		return resourceType;
	}


}
