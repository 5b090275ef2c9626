package com.melrotra.dp.xsb.serviceprovider.common.storage.updater;

/**
 * Brings the stored state of the registered storage systems up to date.
 */
public interface StorageStateUpdater {

	void update();
}
