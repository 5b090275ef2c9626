/*
 * Plain holder pairing one storage volume with one snapshot; the class and its fields have package
 * access, so code in this package may set the fields directly.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;

class StorageVolumeSnapshot {

	StorageVolume volume;
	StorageSnapshot snapshot;

	public StorageVolumeSnapshot() {
	}
	public StorageVolume getVolume() {
		return volume;
	}
	public void setVolume(StorageVolume volume) {
		this.volume = volume;
	}
	public StorageSnapshot getSnapshot() {
		return snapshot;
	}
	public void setSnapshot(StorageSnapshot snapshot) {
		this.snapshot = snapshot;
	}

}
