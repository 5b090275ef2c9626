/*
 * Names the collection's element list snapshots in JSON by annotating the getElements accessor.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class NodeVolumeSnapshotsResourceNameMixIn {

	@JsonProperty("snapshots")
	abstract List<NodeVolumeSnapshotDetailResource> getElements();
}
