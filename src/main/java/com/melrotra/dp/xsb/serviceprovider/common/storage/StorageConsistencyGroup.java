package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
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

	DTOProviderBase getCatalogObject();

	/** Adds the volume to the group, its copy named so, in a pool (null: the volume's) with options (null). */
	void addVolume(StorageVolume volume, String copyName, String poolId, StorageParams params);

	StorageConsistencyGroupSnapshot createSnapshot(String name, String poolId, boolean autoDelete, StorageParams params);

	/** Removes the group snapshots of these prefixes older than the days or beyond the number given. */
	void condense(int ageInDays, int numInstances, List<String> snapshotPrefixes, StorageParams params);
}
