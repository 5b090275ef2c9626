/*
 * Wraps a list of storage resources for a site. Unknown JSON properties are ignored when reading,
 * so extra fields in the input do not fail binding.
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.melrotra.dp.xsb.api.storage.resource.StorageResource;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SiteStoragesResource {

	private List<StorageResource> storages;

	/**
	 * @return the storages
	 */
	public List<StorageResource> getStorages() {
		return storages;
	}

	/**
	 * @param storages the list to set
	 */
	public void setStorages(List<StorageResource> storages) {
		this.storages = storages;
	}
}
