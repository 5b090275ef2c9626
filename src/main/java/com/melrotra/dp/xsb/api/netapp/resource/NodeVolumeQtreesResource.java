/*
 * Wraps the collection of qtree resources. @JsonUnwrapped writes the collection's properties at
 * the top level instead of under a qtrees key.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;

/**
 * The qtrees of a volume.
 */
public class NodeVolumeQtreesResource {

	@JsonUnwrapped
	private CollectionResource<NodeVolumeQtreeDetailResource> qtrees;

	public CollectionResource<NodeVolumeQtreeDetailResource> getQtrees() {
		return qtrees;
	}

	public void setQtrees(CollectionResource<NodeVolumeQtreeDetailResource> qtrees) {
		this.qtrees = qtrees;
	}
}
