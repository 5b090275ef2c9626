/*
 * Wraps a list of volume versions as a collection response body.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeVolumeVersionsResourceNameMixIn.class, NetappVolume.class, NodeDTOIgnoreMixIn.class })
public class NodeVolumeVersionsResource {

	// @JsonUnwrapped puts the collection's properties at the top level.
	// NodeVolumeVersionsResourceNameMixIn names the element list versions, and ECMixIn lists the
	// same other classes as NodeVolumesResource.
	@JsonUnwrapped
	private CollectionResource<NodeVolumeResource> versions;

	public CollectionResource<NodeVolumeResource> getVersions() {
		return versions;
	}

	public void setVersions(CollectionResource<NodeVolumeResource> versions) {
		this.versions = versions;
	}
}
