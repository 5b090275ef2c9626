/*
 * Top-level response for a node's replication list, exposing one CollectionResource of replication
 * detail resources. Its annotations list the mix-ins that apply when it is serialized, including
 * the one that names the element list replications.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorSchedule;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeReplicationsResourceNameMixIn.class, NetappSnapmirrorSchedule.class, NodeDTOIgnoreMixIn.class })
public class NodeReplicationsResource {

	// Unwrapped, so the collection's own properties appear directly on this object in the JSON.
	@JsonUnwrapped
	private CollectionResource<NodeReplicationDetailResource> replications;

	public CollectionResource<NodeReplicationDetailResource> getReplications() {
		return replications;
	}

	public void setReplications(CollectionResource<NodeReplicationDetailResource> replications) {
		this.replications = replications;
	}
}
