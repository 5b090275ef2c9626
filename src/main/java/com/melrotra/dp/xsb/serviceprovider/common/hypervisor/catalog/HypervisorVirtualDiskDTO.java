package com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A hypervisor's virtual disk as the recovery catalog records it.
 */
public class HypervisorVirtualDiskDTO extends DTOProviderBase {
}
