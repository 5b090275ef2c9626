/*
 * Names the collection's element list versions in JSON through the getElements accessor.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeVolumeVersionsResourceNameMixIn {
	@JsonProperty("versions")
	public List<NodeVolumeResource> getElements();
}
