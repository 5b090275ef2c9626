package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeRestoreException;

/**
 * Restores a volume to a snapshot: of the volume itself (primary), or of its mirror or vault copy into
 * the destination volume; set up with its setters and started once.
 */
public interface StorageVolumeRestore {

	/** Which copy the snapshot is of. */
	enum RelationshipType {
		PRIMARY, MIRROR, VAULT
	}

	void setSnapshot(StorageSnapshot snapshot);

	void setStorageSession(StorageSession session);

	/** Whether the start hands back without waiting for a restore the storage runs in the background. */
	void setVolumeRestoreSkipWait(boolean isSkipWait);

	/** The volume restored into (the production volume); the restored volume itself when not set. */
	void setDestinationVolume(StorageVolume volume);

	void setRelationshipType(RelationshipType relationshipType);

	StorageVolumeRestoreTask start() throws StorageConnectionException, StorageVolumeRestoreException;

	/** The task of a restore started before (of a job that was resumed). */
	StorageVolumeRestoreTask getVolumeRestoreTask();
}
