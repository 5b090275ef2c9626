/*
 * Extends the vApp view with a metadata map (path, parentFolderId, firstLevelFolder) and the
 * vApp's properties; VappDetailResourceAssembler sets both.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vapp;

import java.util.Map;

/**
 * One vApp.
 */
public class VappDetailResource extends VappResource {
	private Map<String,Object> metadata;
	private Map<String,Object> properties;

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
