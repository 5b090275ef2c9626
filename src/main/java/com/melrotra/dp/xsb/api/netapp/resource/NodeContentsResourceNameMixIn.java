/*
 * Names the element list "contents" in JSON, in place of getElements.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Listed in the ECMixIn annotation on NodeContentsResource next to CollectionResource.
 */
public interface NodeContentsResourceNameMixIn {
	@JsonProperty("contents")
	public List<NodeContentDetailResource> getElements();
}
