/*
 * Adds the disk's properties map to the disk view; the setter keeps the given map reference.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import java.util.Map;

/**
 * One virtual disk of a VM.
 */
public class VmVdiskDetailResource extends VmVdiskResource {
	private Map<String,Object> properties;

	public Map<String,Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String,Object> properties) {
		this.properties = properties;
	}
}
