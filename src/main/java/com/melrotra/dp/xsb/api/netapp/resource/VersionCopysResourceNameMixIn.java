/*
 * Jackson mix-in that makes the getElements list serialize under the JSON key "copies".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VersionCopysResourceNameMixIn {
	
	@JsonProperty("copies")
	abstract List<VersionCopyResource> getElements();

}
