/*
 * Adds a free-form, string-keyed property map to the vNIC resource.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import java.util.Map;

/**
 * One virtual network card of a VM.
 */
public class VmVnicDetailResource extends VmVnicResource {
	private Map<String,Object> properties;

	public Map<String,Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String,Object> properties) {
		// Stores the caller's map itself, not a copy; null is accepted.
		this.properties = properties;
	}
}
