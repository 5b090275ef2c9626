package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * Options of a volume snapshot: an incremental copy, and the pool its target is made in.
 */
public class StorageParams {

	private boolean isIncrementalSnapshot;
	private StoragePool incTagetStoragePool;

	public void setIsIncrementalSnapshot(boolean isIncrementalSnapshot) {
		this.isIncrementalSnapshot = isIncrementalSnapshot;
	}

	public boolean getIsIncrementalSnapshot() {
		return isIncrementalSnapshot;
	}

	public void setIncTagetStoragePool(StoragePool incTagetStoragePool) {
		this.incTagetStoragePool = incTagetStoragePool;
	}

	public StoragePool getIncTagetStoragePool() {
		return incTagetStoragePool;
	}
}
