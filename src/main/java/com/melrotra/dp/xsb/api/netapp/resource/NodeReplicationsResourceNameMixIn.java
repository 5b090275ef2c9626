/*
 * Jackson mix-in that serializes the collection's getElements output as replications.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeReplicationsResourceNameMixIn {

	@JsonProperty(value="replications")
	public List<NodeReplicationDetailResource> getElements();
}
