/*
 * Builds the links for one disk of a vm; buildLinks takes the disk id rather than a relative uri
 * and assembles the whole disk path itself from the vcloud and vm ids.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmDiskResourceLinks extends BaseResourceLinks {

	private Link vm;

	private static final String VM = "vm";

	private static final String DISK = "disk";

	public Link getVm() {
		return vm;
	}

	public void setVm(Link vm) {
		this.vm = vm;
	}

	/**
	 * With id k1, vcloudId v1 and vmId m1, self is base/v1/vm/m1/disk/k1, up is the disk list
	 * base/v1/vm/m1/disk and vm is base/v1/vm/m1.
	 */
	void buildLinks(String id, String vcloudId, String vmId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(VM).slash(vmId)
				.slash(DISK).slash(id).withSelfRel();

		Link up = controllerLink.slash(vcloudId).slash(VM).slash(vmId)
				.slash(DISK).withRel("up");
		
		Link vm = controllerLink.slash(vcloudId).slash(VM).slash(vmId).withRel("related");

		setSelf(self);
		setUp(up);
		setVm(vm);
	}
}
