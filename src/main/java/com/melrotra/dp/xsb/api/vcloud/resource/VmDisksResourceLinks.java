/*
 * Builds the self and up links for the disk list of one vm, nesting the vm under its vcloud.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmDisksResourceLinks extends BaseResourceLinks {

	private static final String VM = "vm";

	private static final String DISK = "disk";

	/**
	 * With vcloudId v1 and vmId m1, self is base/v1/vm/m1/disk and up is the vm, base/v1/vm/m1.
	 */
	void buildLinks(String vcloudId, String vmId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(VM).slash(vmId)
				.slash(DISK).withSelfRel();

		Link up = controllerLink.slash(vcloudId).slash(VM).slash(vmId)
				.withRel("up");

		setSelf(self);
		setUp(up);
	}
}
