package com.melrotra.dp.xsb.api.vsphere.resource.snapshot;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The Interface SnapshotsResourceNameMixIn.
 */
public interface SnapshotsResourceNameMixIn {
	
	/**
	 * Gets the elements.
	 *
	 * @return the elements
	 */
	@JsonProperty(value = "snapshots")
	public List<SnapshotResource> getElements();
}
