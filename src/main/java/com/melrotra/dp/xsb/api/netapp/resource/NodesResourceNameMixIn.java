/*
 * Jackson mix-in that names the serialized getElements list property "netapps".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class NodesResourceNameMixIn {
	
	@JsonProperty("netapps")
	abstract List<NodeResource> getElements();

}
