/*
 * Builds the links of one recovery point: a required self link, an up link only when a parent
 * object link is given, and a "related" snapshots link only when the recovery point supplies one.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeRecoveryPointDetailResourceLinks extends BaseResourceLinks{
	
	private Link netappSnapshots;
	private static final String RECOVERYPOINT = "recoverypoint";
	
	public Link getNetappSnapshots() {
		return netappSnapshots;
	}


	public void setNetappSnapshots(Link netappSnapshots) {
		this.netappSnapshots = netappSnapshots;
	}
	
	
	void buildLinks(WebMvcLinkBuilder netappIdLink,
			        WebMvcLinkBuilder objectIdLink,
			        String recoveryPointId,
			        String netappSnapshotsLink,
			        String requestParams) {
		// For example, netapp link <base>/n1 and id "rp1" give <base>/n1/recoverypoint/rp1.
		Link self = netappIdLink.slash(RECOVERYPOINT).slash(recoveryPointId).withSelfRel();
		setSelf(self);
		
		if(objectIdLink != null)
		{
			// requestParams is appended as a path segment after "recoverypoint" under the parent
			// object.
			Link up = objectIdLink.slash(RECOVERYPOINT).slash(requestParams).withRel("up");
			setUp(up);
		}
		
		if(netappSnapshotsLink != null) {
			// The snapshots link is used as given, with rel "related", rather than built from a
			// controller.
			Link netappSnapshots = Link.of(netappSnapshotsLink, "related");
			setNetappSnapshots(netappSnapshots);
		}
	}
}
