/*
 * Jackson mix-in that serializes a peer collection's elements under the name vserverPeers.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeVserverPeersResourceNameMixIn {
	@JsonProperty("vserverPeers")
	List<NodeVserverPeerDetailResource> getElements();
}
