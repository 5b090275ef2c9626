/*
 * Jackson mix-in that serializes a collection's getElements() under the property name "versions"
 * instead of its getter-derived name.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeVserverVersionsResourceNameMixIn {
	@JsonProperty("versions")
	List<NodeVserverDetailResource> getElements();
}
