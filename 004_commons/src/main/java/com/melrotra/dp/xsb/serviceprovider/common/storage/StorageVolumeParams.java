package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * Options for looking up a storage volume; null asks for the plain volume.
 */
public class StorageVolumeParams {
}
