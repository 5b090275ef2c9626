/*
 * Jackson mix-in that hides the volumes and nodes arrays and serializes the collection elements
 * under the name "aggregates".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;

import java.util.List;

public interface NodeAggregateIgnoreMixIn extends NodeDTOIgnoreMixIn {
	@JsonIgnore
	String[] getVolumes();
	@JsonIgnore
	NetappAggregate.NetappAggregateNodeName[] getNodes();
	@JsonProperty("aggregates")
	List<NodeAggregateResource> getElements();
}
