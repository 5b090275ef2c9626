/*
 * Wraps a resource pool's vim25 configuration spec and summary objects for transfer. Both are
 * stored and returned by reference, with no checks, and stay null until set.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.ResourcePoolSummary;

public class VsphereResourcePool extends DTOProviderBase{
	private ResourceConfigSpec config;
	private ResourcePoolSummary summary;

	public ResourceConfigSpec getConfig() {
		return config;
	}
	public void setConfig(ResourceConfigSpec config) {
		this.config = config;
	}
	public ResourcePoolSummary getSummary() {
		return summary;
	}
	public void setSummary(ResourcePoolSummary summary) {
		this.summary = summary;
	}
}
