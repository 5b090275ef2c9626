/*
 * Wraps a collection of version-copy site resources as a query result. The ECMixIn annotation
 * names CollectionResource and a mix-in whose JsonProperty serializes the collection's elements
 * under "sites".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, NodeVersionCopySitesResourceNameMixIn.class})
public class NodeVersionCopySitesResource extends NodeQueryResource {

	// Unwrapped, so the collection's own properties appear at the top level of this resource's
	// JSON rather than nested under "sites".
	@JsonUnwrapped
	private CollectionResource<NodeVersionCopySiteResource> sites;

	public CollectionResource<NodeVersionCopySiteResource> getSites() {
		return sites;
	}

	public void setSites(CollectionResource<NodeVersionCopySiteResource> sites) {
		this.sites = sites;
	}


}
