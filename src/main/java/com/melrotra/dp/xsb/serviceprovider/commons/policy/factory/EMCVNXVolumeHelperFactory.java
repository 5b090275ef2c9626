/*
 * Defines how callers obtain an EMCVNXVolumeHelper bound to a given EMCVNXProviderNode and
 * DTOProviderBase volume, both supplied on each call.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.EMCVNXVolumeHelper;

public interface EMCVNXVolumeHelperFactory
{
    public EMCVNXVolumeHelper getVolumeHelper(EMCVNXProviderNode providerNode, DTOProviderBase volume);
}
