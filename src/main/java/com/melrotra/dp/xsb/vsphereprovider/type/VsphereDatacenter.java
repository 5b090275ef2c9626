/*
 * Holds a datacenter's MOR value, path and property map on top of the base id, name and type.
 * VsphereProviderDatastore's getDatacenterInfo fills the name, path and MOR value only to pass
 * them to the datacenter id generator.
 */
package com.melrotra.dp.xsb.vsphereprovider.type;

import java.util.List;
import java.util.Map;

public class VsphereDatacenter extends VsphereObject {
	private String datacenterMorVal;
	private String datacenterPath;
	private Map<String,Object> properties;

	public String getDatacenterMorVal() {
		return datacenterMorVal;
	}

	public void setDatacenterMorVal(String datacenterMorVal) {
		this.datacenterMorVal = datacenterMorVal;
	}

	public String getDatacenterPath() {
		return datacenterPath;
	}

	public void setDatacenterPath(String datacenterPath) {
		this.datacenterPath = datacenterPath;
	}

	public Map<String,Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String,Object> properties) {
		this.properties = properties;
	}
}
