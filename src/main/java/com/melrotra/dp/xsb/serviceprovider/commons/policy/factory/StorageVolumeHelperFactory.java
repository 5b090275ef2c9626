/*
 * Defines how callers obtain a StorageVolumeHelper tied to a given StorageServer and
 * StorageVolume, both passed on every call.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;

public interface StorageVolumeHelperFactory
{
    public StorageVolumeHelper getVolumeHelper(StorageServer providerNode, StorageVolume volume);
}
