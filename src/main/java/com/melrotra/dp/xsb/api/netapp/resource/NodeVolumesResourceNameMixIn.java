/*
 * Jackson mix-in that serializes the collection's getElements list under the JSON key volumes.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeVolumesResourceNameMixIn {
	@JsonProperty("volumes")
	List<NodeVolumeResource> getElements();
}
