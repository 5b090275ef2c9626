/*
 * Wraps a generic collection of snapmirror detail resources so that the elements serialize under
 * the JSON key "snapmirrors".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { NetappSnapmirror.class, NodeDTOIgnoreMixIn.class })
public class NodeSnapmirrorsResource extends CollectionResource<NodeSnapmirrorDetailResource> {
	// Copies the elements, links, page and total from the given collection, so the wrapper keeps
	// the same paging state as its source.
	public NodeSnapmirrorsResource(CollectionResource<NodeSnapmirrorDetailResource> collection) {
		setElements(collection.getElements());
		setLinks(collection.getLinks());
		setPage(collection.getPage());
		setTotal(collection.getTotal());
	}

	// This is final, so subclasses cannot rename or replace the "snapmirrors" property. The list
	// itself is held by the superclass.
	@Override
	@JsonProperty("snapmirrors")
	public final List<NodeSnapmirrorDetailResource> getElements() {
		return super.getElements();
	}
}
