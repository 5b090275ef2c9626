/*
 * Serves a collection of recovery point detail resources as one JSON object.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappRecoveryPoint;

@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class,NodeRecoveryPointsResourceNameMixIn.class,NetappRecoveryPoint.class,NodeDTOIgnoreMixIn.class})
public class NodeRecoveryPointsResource {
	
	// The collection's own properties are flattened into this object instead of being nested under
	// "recoverypoints".
	@JsonUnwrapped
	private CollectionResource<NodeRecoveryPointDetailResource> recoverypoints;
	
	public CollectionResource<NodeRecoveryPointDetailResource> getRecoverypoints() {
		return recoverypoints;
	}
	public void setRecoverypoints(CollectionResource<NodeRecoveryPointDetailResource> recoverypoints) {
		this.recoverypoints = recoverypoints;
	}	
}
