/*
 * Response body for a list of vserver versions. ECMixIn lists the classes applied to its
 * serialization, among them the mix-in that renames the collection's elements to "versions".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, NodeVserverVersionsResourceNameMixIn.class, NetappVserver.class, NodeDTOIgnoreMixIn.class })
public class NodeVserverVersionsResource {
	// Unwrapped, so the collection's own properties appear at the top level of this object instead
	// of nested under a versions key.
	@JsonUnwrapped
	private CollectionResource<NodeVserverDetailResource> versions;

	public CollectionResource<NodeVserverDetailResource> getVersions() {
		return versions;
	}

	public void setVersions(CollectionResource<NodeVserverDetailResource> versions) {
		this.versions = versions;
	}
}
