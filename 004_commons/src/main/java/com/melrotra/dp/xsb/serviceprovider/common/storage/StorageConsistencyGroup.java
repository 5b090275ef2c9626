package com.melrotra.dp.xsb.serviceprovider.common.storage;

import java.util.List;

/**
 * Volumes of a storage server that are snapshotted together.
 */
public interface StorageConsistencyGroup {

	String getId();

	String getName();

	String getStorageServerId();

	String getStorageType();

	List<StorageVolume> getVolumes();

	StorageConsistencyGroupSnapshot[] getSnapshots();

	void removeVolumes(List<String> volumeIds);

	void delete();
}
