/*
 * Wraps a LUN collection for JSON output: @JsonUnwrapped lifts the collection's properties into
 * this object, and NodeVolumeLunsResourceNameMixIn, listed in ECMixIn, names the element list
 * luns.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, NodeVolumeLunsResourceNameMixIn.class})
public class NodeVolumeLunsResource
{

	@JsonUnwrapped
	private CollectionResource<NodeVolumeLunDetailResource> luns;

	public CollectionResource<NodeVolumeLunDetailResource> getLuns()
	{
		return luns;
	}

	public void setLuns(CollectionResource<NodeVolumeLunDetailResource> luns)
	{
		this.luns = luns;
	}
}
