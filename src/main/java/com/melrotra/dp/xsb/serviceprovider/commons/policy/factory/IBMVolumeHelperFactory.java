/*
 * Defines how callers obtain an IBMVolumeHelper for a given IBMProviderNode and IBMSVCVolume, both
 * passed in on each call.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;

public interface IBMVolumeHelperFactory {
    public IBMVolumeHelper getVolumeHelper(IBMProviderNode providerNode, IBMSVCVolume volume);

}
