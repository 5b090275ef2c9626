package com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A hypervisor's virtual machine as the recovery catalog records it.
 */
public class HypervisorVirtualMachineDTO extends DTOProviderBase {

	private String metadataPathVmHost;

	public String getMetadataPathVmHost() {
		return metadataPathVmHost;
	}

	public void setMetadataPathVmHost(String metadataPathVmHost) {
		this.metadataPathVmHost = metadataPathVmHost;
	}
}
