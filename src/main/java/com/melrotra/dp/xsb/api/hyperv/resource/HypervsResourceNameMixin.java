/*
 * Jackson mixin that renames the collection's getElements output to "hypervs".
 */
package com.melrotra.dp.xsb.api.hyperv.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface HypervsResourceNameMixin {
	@JsonProperty("hypervs")
	public List<HypervResource> getElements();
}
