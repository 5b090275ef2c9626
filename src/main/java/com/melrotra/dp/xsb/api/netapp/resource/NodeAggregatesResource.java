/*
 * JSON wrapper for a list of aggregate summaries. It holds one CollectionResource, which Jackson
 * unwraps into the top level. The listed mix-ins rename the elements to "aggregates" and hide the
 * volumes and nodes arrays.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;

@ECDefaultVisibility
@ECMixIn(classes = { NetappAggregate.class, 
		NodeAggregateIgnoreMixIn.class, 
		CollectionResource.class,
		NodeAggregateIgnoreMixIn.class })
public class NodeAggregatesResource {
	// Unwrapping puts the collection's properties straight on this object instead of nesting them
	// under "aggregates".
	@JsonUnwrapped
	private CollectionResource<NodeAggregateResource> aggregates;

	public CollectionResource<NodeAggregateResource> getAggregates() {
		return aggregates;
	}

	public void setAggregates(CollectionResource<NodeAggregateResource> aggregates) {
		this.aggregates = aggregates;
	}
}
