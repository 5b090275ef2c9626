/*
 * Jackson mix-in that writes the element list under the JSON key "vmdks".
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VmdksResourceNameMixIn {
	@JsonProperty("vmdks")
	public List<VmdkResource> getElements();
}
