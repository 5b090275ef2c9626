package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mixin interface that replaces the name of the collection to a name that matches the intended resource.
 */
public interface DatastoresResourceNameMixIn {

	/**
	 * Serializes the collection's elements under "datastores" instead of the default property
	 * name.
	 */
	@JsonProperty("datastores")
	List<DatastoreResource> getElements();

}
