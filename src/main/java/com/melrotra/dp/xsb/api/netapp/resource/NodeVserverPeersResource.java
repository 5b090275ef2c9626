/*
 * Response body for a list of vserver peers. @JsonUnwrapped lifts the collection's own properties
 * to the top level. The mix-in annotation lists NodeVserverPeersResourceNameMixIn, which renames
 * the element list to vserverPeers.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeVserverPeersResourceNameMixIn.class })
public class NodeVserverPeersResource {
	@JsonUnwrapped
	private CollectionResource<NodeVserverPeerDetailResource> vserverPeers;

	public CollectionResource<NodeVserverPeerDetailResource> getVserverPeers() {
		return vserverPeers;
	}

	public void setVserverPeers(CollectionResource<NodeVserverPeerDetailResource> vserverPeers) {
		this.vserverPeers = vserverPeers;
	}
}
