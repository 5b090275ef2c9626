/*
 * Holds the links for one server's VM list: buildLinks fills self and up through the base class
 * and sets the hyperv link here, so hyperv is null until it runs. serverId goes into each path as
 * given, without encoding, unlike the snapshot and disk IDs that other link classes encode.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmsResourceLinks extends BaseResourceLinks{

	private final static String VM = "vm";
	
	private Link hyperv;

	public Link getHyperv() {
		return hyperv;
	}

	public void setHyperv(Link hyperv) {
		this.hyperv = hyperv;
	}
	/**
	 * With serverId "h1": self is .../h1/vm, and both up and hyperv point to .../h1 under
	 * different rels.
	 */
	void buildLinks(String serverId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervController.class);
		Link self = controllerLink.slash(serverId)
				.slash(VM).withSelfRel();
		Link up = controllerLink.slash(serverId).withRel("up");
		Link hypervLink = controllerLink.slash(serverId).withRel("related");
		
		super.setSelf(self);
		super.setUp(up);
		this.setHyperv(hypervLink);
	}

}
