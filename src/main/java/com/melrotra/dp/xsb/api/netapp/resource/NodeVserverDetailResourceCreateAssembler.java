/*
 * Thin layer over NetappQuery and NodeVserverDetailResourceAssembler. Each method obtains a
 * NetappVserver as given, by creating it or by modifying it, then renders it in live, non-catalog
 * mode.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVserverCreateParams;
import com.melrotra.dp.xsb.api.netapp.domain.NetappVserverModifyParams;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVserverDetailResourceCreateAssembler
{
	
	@Autowired
	private NetappQuery netappQuery;
	@Autowired
	private NodeVserverDetailResourceAssembler nodeVserverDetailResourceAssembler;
	
	public NodeVserverDetailResource toResource(String netappId, NetappVserver  vserver){
		return nodeVserverDetailResourceAssembler.toResource(netappId, vserver);
	}
	
	/**
	 * The rendered vserver is the one NetappQuery returns after the create, not one built from
	 * createParams.
	 */
	public NodeVserverDetailResource createResource(String netappId, NetappVserverCreateParams createParams){
		NetappVserver vserver = netappQuery.vserverCreate(netappId, createParams);
		return nodeVserverDetailResourceAssembler.toResource(netappId, vserver);
	}
	
	/**
	 * Same pattern for modify: the vserver returned by vserverModify is what gets rendered.
	 */
	public NodeVserverDetailResource ModifyResource(String netappId, String vserverId, NetappVserverModifyParams vserverModifyParams){
		NetappVserver vserver = netappQuery.vserverModify(netappId, vserverId, vserverModifyParams);
		return nodeVserverDetailResourceAssembler.toResource(netappId, vserver);
	}

}
