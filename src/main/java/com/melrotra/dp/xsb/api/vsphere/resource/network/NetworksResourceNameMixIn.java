package com.melrotra.dp.xsb.api.vsphere.resource.network;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that writes the collection's elements property as networks.
 */
public interface NetworksResourceNameMixIn {

	@JsonProperty("networks")
	List<NetworkResource> getElements();

}
