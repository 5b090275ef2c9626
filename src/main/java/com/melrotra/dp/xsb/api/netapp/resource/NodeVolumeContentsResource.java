/*
 * Wraps a collection of volume resources as the contents of a volume. The ECMixIn annotation lists
 * CollectionResource with a mix-in that serializes its elements as "contents", plus NetappVolume
 * paired with NodeDTOIgnoreMixIn.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, NodeVolumeContentsResourceNameMixIn.class, NetappVolume.class, NodeDTOIgnoreMixIn.class})
public class NodeVolumeContentsResource {

	// Unwrapped, so the collection's own properties are written at the top level of this
	// resource's JSON.
	@JsonUnwrapped
	private CollectionResource<NodeVolumeResource> contents;

	public CollectionResource<NodeVolumeResource> getContents() {
		return contents;
	}

	public void setContents(CollectionResource<NodeVolumeResource> contents) {
		this.contents = contents;
	}


}
