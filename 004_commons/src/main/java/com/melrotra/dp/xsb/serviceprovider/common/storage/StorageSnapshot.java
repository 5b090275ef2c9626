package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A snapshot of a storage volume.
 */
public interface StorageSnapshot {
}
