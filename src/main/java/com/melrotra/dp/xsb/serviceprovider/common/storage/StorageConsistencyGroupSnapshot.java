package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import java.util.List;

/**
 * A snapshot of a consistency group.
 */
public interface StorageConsistencyGroupSnapshot {

	String getName();

	String getId();

	DTOProviderBase getCatalogObject();

	/** The volume snapshots of the group snapshot (of the volumes named, or all: null). */
	List<StorageSnapshot> getVolumeSnapshots(List<String> volumeIds);
}
