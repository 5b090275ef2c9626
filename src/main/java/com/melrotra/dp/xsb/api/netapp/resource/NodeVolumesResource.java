/*
 * Wraps a list of volumes as a collection response body.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeVolumesResourceNameMixIn.class, NetappVolume.class, NodeDTOIgnoreMixIn.class })
public class NodeVolumesResource {

	// @JsonUnwrapped lifts the collection's properties to the top level.
	// NodeVolumesResourceNameMixIn, listed in ECMixIn, supplies the JSON name of the element list.
	@JsonUnwrapped
	private CollectionResource<NodeVolumeResource> volumes;

	public CollectionResource<NodeVolumeResource> getVolumes() {
		return volumes;
	}

	public void setVolumes(CollectionResource<NodeVolumeResource> volumes) {
		this.volumes = volumes;
	}
}
