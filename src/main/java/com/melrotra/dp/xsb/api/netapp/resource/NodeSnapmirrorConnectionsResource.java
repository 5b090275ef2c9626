/*
 * Collection of SnapMirror connection resources whose element list is serialized under the name
 * "snapmirrorconnections".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

public class NodeSnapmirrorConnectionsResource extends CollectionResource<NodeSnapmirrorConnectionResource> {

	
	/**
	 * Copies elements, links, page and total from the given collection.
	 */
	public NodeSnapmirrorConnectionsResource(CollectionResource<NodeSnapmirrorConnectionResource> obj){

		this.setElements(obj.getElements());
		this.setLinks(obj.getLinks());
		this.setPage(obj.getPage());
		this.setTotal(obj.getTotal());
		
	}
	
	/**
	 * Renames the inherited element list in JSON without changing its content.
	 */
	@JsonProperty("snapmirrorconnections")
	@Override
	public List<NodeSnapmirrorConnectionResource> getElements() {
		return super.getElements();
	}
	
}
