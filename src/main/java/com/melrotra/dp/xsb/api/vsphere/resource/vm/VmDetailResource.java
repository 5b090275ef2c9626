/*
 * Adds to the VM view a config version, a metadata map with path and parentVmFolderId, and
 * properties; VmDetailResourceAssembler sets the first two.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import java.util.Map;

/**
 * One VM.
 */
public class VmDetailResource extends VmResource {
	/**
	 * Null when the VM has no config or no version entry.
	 */
	private String configVersion;
	private Map<String,Object> metadata;
	private Map<String,Object> properties;

	public String getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(String configVersion) {
		this.configVersion = configVersion;
	}

	public Map<String,Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String,Object> metadata) {
		this.metadata = metadata;
	}

	public Map<String,Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String,Object> properties) {
		this.properties = properties;
	}
}
