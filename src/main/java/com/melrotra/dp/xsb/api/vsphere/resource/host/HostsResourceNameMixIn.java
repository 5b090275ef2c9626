package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that writes the collection's elements property as hosts.
 */
public interface HostsResourceNameMixIn {

	@JsonProperty("hosts")
	List<HostResource> getElements();

}
