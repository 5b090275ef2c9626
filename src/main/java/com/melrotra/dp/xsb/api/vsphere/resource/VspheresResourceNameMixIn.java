package com.melrotra.dp.xsb.api.vsphere.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that writes the collection's elements property as vspheres.
 */
public interface VspheresResourceNameMixIn {

	@JsonProperty("vspheres")
	List<VsphereResource> getElements();

}
