/*
 * Jackson mix-in that renames the getElements property to "contents" in serialized output.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeVolumeContentsResourceNameMixIn {

	@JsonProperty(value = "contents")
	List<NodeVolumeResource> getElements();
}
