/*
 * Jackson mix-in that serializes a collection's getElements list under the name luns.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class NodeVolumeLunsResourceNameMixIn 
{
	@JsonProperty("luns")
	abstract List<NodeVolumeLunDetailResource> getElements();
}
