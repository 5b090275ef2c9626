package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageTaskUpdateException;

/**
 * The split of a clone volume from its parent that a storage runs: its progress, read again by update.
 */
public interface StorageSplitTask extends StorageObject {

	String getVolumeName();

	/** The key of the clone volume being split. */
	String getVolumeKey();

	/** Reads the progress of the split from the storage. */
	void update() throws StorageConnectionException, StorageTaskUpdateException;

	/** How far the split is, in percent (100 when done). */
	Integer getPercentageComplete();
}
