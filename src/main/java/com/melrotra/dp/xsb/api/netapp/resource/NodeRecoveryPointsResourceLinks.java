/*
 * Holds the links for a recovery-point collection: a self link to the object's recoverypoint path,
 * an up link to the object itself and a related link to the node.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeRecoveryPointsResourceLinks extends BaseResourceLinks {

	private Link netapp;
	private final static String RECOVERYPOINT = "recoverypoint";

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(final Link netapp) {
		this.netapp = netapp;
	}

	void buildLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder objectIdLink, String requestParams) {
		// With objectIdLink ending in /n1/volume/v7, self ends in /n1/volume/v7/recoverypoint
		// followed by the request parameters, while up stops at the object path.
		Link self = objectIdLink.slash(RECOVERYPOINT).slash(requestParams).withSelfRel();
		Link up = objectIdLink.slash(requestParams).withRel("up");
		Link netappLink = netappIdLink.slash(requestParams).withRel("related");
		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
	}
}
