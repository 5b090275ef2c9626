/*
 * Defines how callers obtain an IBM2VolumeHelper for a given IBM2ProviderNode and IBMSVC2Volume,
 * both passed on every request.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Volume;
import com.melrotra.dp.xsb.serviceprovider.commons.IBM2ProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.IBM2VolumeHelper;

public interface IBM2VolumeHelperFactory {
    public IBM2VolumeHelper getVolumeHelper(IBM2ProviderNode providerNode, IBMSVC2Volume volume);

}
