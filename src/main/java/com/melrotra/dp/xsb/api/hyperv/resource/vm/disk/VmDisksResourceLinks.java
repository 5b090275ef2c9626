/*
 * Builds the navigation links for a VM's disk collection under the HypervController base path.
 * Self points at the disk list, up at its parent, and hyperv at the host entry.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmDisksResourceLinks extends BaseResourceLinks {

	private static final String VM = "vm";
	private static final String DISK = "disk";

	/**
	 * An extra "related" link to the host, kept beside the self and up links that the base class
	 * holds.
	 */
	private Link hyperv;

	public Link getHyperv() {
		return hyperv;
	}

	public void setHyperv(Link hyperv) {
		this.hyperv = hyperv;
	}

	public void buildLinks(String hypervId, String vmId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervController.class);
		Link hypervLink = controllerLink.slash(hypervId).withRel("related");
		Link self;
		Link up;
		// With hypervId "h1" and vmId "v1", self is .../h1/vm/v1/disk and up is .../h1/vm/v1. A
		// null or empty vmId drops the vm segments, giving .../h1/disk and up .../h1.
		if (vmId != null && !vmId.isEmpty()) {
			self = controllerLink.slash(hypervId).slash(VM).slash(vmId).slash(DISK).withSelfRel();
			up = controllerLink.slash(hypervId).slash(VM).slash(vmId).withRel("up");
		} else {
			self = controllerLink.slash(hypervId).slash(DISK).withSelfRel();
			up = controllerLink.slash(hypervId).withRel("up");
		}
		this.setSelf(self);
		this.setUp(up);
		this.setHyperv(hypervLink);
	}
}
