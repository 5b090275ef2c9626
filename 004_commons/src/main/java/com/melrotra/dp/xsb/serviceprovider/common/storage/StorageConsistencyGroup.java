package com.melrotra.dp.xsb.serviceprovider.common.storage;

import java.util.List;

/**
 * Volumes of a storage server that are snapshotted together.
 */
public interface StorageConsistencyGroup {

	List<StorageVolume> getVolumes();

	void removeVolumes(List<String> volumeIds);

	void delete();
}
