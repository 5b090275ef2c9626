/*
 * Defines how callers obtain a NetappVolumeHelper for a given NetAppProviderNode and NetappVolume,
 * both supplied with each call.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.NetappVolumeHelper;

public interface NetappVolumeHelperFactory {
    public NetappVolumeHelper getVolumeHelper(NetAppProviderNode providerNode, NetappVolume volume);

}
