/*
 * Jackson mix-in that serialises the collection's elements as vms.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VmsResourceNameMixin {

	@JsonProperty("vms")
	List<VmResource> getElements();
	
}
