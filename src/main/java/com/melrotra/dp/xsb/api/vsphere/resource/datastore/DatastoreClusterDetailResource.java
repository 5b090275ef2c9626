/*
 * Adds a metadata map to the datastore cluster resource, stored and returned as the same
 * reference.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import java.util.Map;

/**
 * One datastore cluster.
 */
public class DatastoreClusterDetailResource extends DatastoreClusterResource {
	private Map<String,Object> metadata;

	public Map<String,Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String,Object> metadata) {
		this.metadata = metadata;
	}
}
