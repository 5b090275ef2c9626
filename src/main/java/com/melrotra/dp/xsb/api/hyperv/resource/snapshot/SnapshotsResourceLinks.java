/*
 * Builds the navigation links for a host's snapshot collection. With host id "h1", self ends in
 * "/h1/snapshot", while up and related both point at "/h1" under the controller's base path.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.snapshot;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SnapshotsResourceLinks extends BaseResourceLinks {

	private static final String SNAPSHOT = "snapshot";

	private Link hyperv;

	public Link getHyperv() {
		return hyperv;
	}

	public void setHyperv(Link hyperv) {
		this.hyperv = hyperv;
	}

	/**
	 * Package-private, so the snapshot collection assembler in this package can call it after
	 * creating an instance.
	 */
	void buildLinks(String hypervId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervController.class);

		Link self = controllerLink.slash(hypervId).slash(SNAPSHOT).withSelfRel();
		Link up = controllerLink.slash(hypervId).withRel("up");
		Link hypervLink = controllerLink.slash(hypervId).withRel("related");


		setSelf(self);
		setUp(up);
		setHyperv(hypervLink);
	}
}
