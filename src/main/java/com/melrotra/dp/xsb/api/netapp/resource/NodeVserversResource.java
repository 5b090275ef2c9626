/*
 * Response body for a node's vserver list. ECMixIn lists the classes applied to its serialization,
 * including the mix-in that names the collection's element list.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeVserversResourceNameMixIn.class, NetappVserver.class, NodeDTOIgnoreMixIn.class })
public class NodeVserversResource {
	// Unwrapped, so the collection's properties sit at the top level of the response instead of
	// under a vservers key.
	@JsonUnwrapped
	private CollectionResource<NodeVserverResource> vservers;

	public CollectionResource<NodeVserverResource> getVservers() {
		return vservers;
	}

	public void setVservers(CollectionResource<NodeVserverResource> vservers) {
		this.vservers = vservers;
	}
}
