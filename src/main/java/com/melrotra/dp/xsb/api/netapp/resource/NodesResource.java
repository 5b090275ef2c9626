/*
 * Holds a collection of node resources for JSON output. The @ECMixIn annotation pairs
 * CollectionResource with NodesResourceNameMixIn, whose getElements property is named "netapps".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, NodesResourceNameMixIn.class})
public class NodesResource extends BaseResourceSupport {
	
	// @JsonUnwrapped puts the collection's properties at the top level of this resource instead of
	// nesting them under a field.
	@JsonUnwrapped
	private CollectionResource<NodeResource> netapps;

	public CollectionResource<NodeResource> getNetapps() {
		return netapps;
	}

	public void setNetapps(CollectionResource<NodeResource> netapps) {
		this.netapps = netapps;
	}

}
