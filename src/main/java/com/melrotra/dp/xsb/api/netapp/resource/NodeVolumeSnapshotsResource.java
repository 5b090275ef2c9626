/*
 * Wraps the snapshot collection for one volume as a response body.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeVolumeSnapshotsResourceNameMixIn.class })
public class NodeVolumeSnapshotsResource {

	// @JsonUnwrapped lifts the collection's properties to this object's top level, so the field
	// name adds no wrapper. The element list is named snapshots by the @JsonProperty on
	// NodeVolumeSnapshotsResourceNameMixIn, one of the classes given to ECMixIn.
	@JsonUnwrapped
	private CollectionResource<NodeVolumeSnapshotDetailResource> snapshots;

	public CollectionResource<NodeVolumeSnapshotDetailResource> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(CollectionResource<NodeVolumeSnapshotDetailResource> snapshots) {
		this.snapshots = snapshots;
	}
}
