package com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A hypervisor's tag category as the recovery catalog records it.
 */
public class HypervisorTagCategoryDTO extends DTOProviderBase {
}
