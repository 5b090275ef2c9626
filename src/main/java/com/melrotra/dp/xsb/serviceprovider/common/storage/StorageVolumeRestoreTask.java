package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageTaskUpdateException;

/**
 * A restore of a volume to a snapshot that a storage runs: what it restores, and its progress.
 */
public interface StorageVolumeRestoreTask {

	StorageSnapshot getSnapshot();

	/** The volume the snapshot is of. */
	StorageVolume getVolume();

	StorageVolume getSourceVolume();

	StorageVolume getDestinationVolume();

	boolean isRestoreToDifferentVolume();

	boolean isRestoreToNewVolume();

	boolean isPrimary();

	boolean isMirror();

	boolean isVault();

	/** Reads the progress of the restore from the storage. */
	void update() throws StorageConnectionException, StorageTaskUpdateException;

	boolean isRunning();

	boolean isError();

	Integer getPercentageComplete();

	/** What follows a restore that ended well (bringing the restored volume back to its clients). */
	void postOperation() throws StorageConnectionException;
}
