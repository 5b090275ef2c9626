/*
 * Supplies a Jackson mix-in that serializes the getElements list under the JSON key "vservers".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeVserversResourceNameMixIn {
	
	@JsonProperty("vservers")
	abstract List<NodeVserverResource> getElements();

}
