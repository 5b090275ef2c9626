/*
 * Response body for a netapp's snapvault list, wrapping a CollectionResource of snapvault detail
 * resources. NodeSnapvaultsResourceNameMixIn gives its elements the JSON name "snapvaults".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeSnapvaultsResourceNameMixIn.class, NetappSnapvaultStatusInfo.class, NodeDTOIgnoreMixIn.class })
public class NodeSnapvaultsResource {
	// Unwrapped, so the collection's properties appear at the top level of this object rather than
	// under a key.
	@JsonUnwrapped
	private CollectionResource<NodeSnapvaultDetailResource> snapvaults;

	public CollectionResource<NodeSnapvaultDetailResource> getSnapvaults() {
		return snapvaults;
	}

	public void setSnapvaults(CollectionResource<NodeSnapvaultDetailResource> snapvaults) {
		this.snapvaults = snapvaults;
	}
}
