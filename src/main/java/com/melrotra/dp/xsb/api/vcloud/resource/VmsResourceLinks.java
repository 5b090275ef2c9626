/*
 * Builds the self and up links for the vm list of one vapp, nesting the vapp under its vcloud.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmsResourceLinks extends BaseResourceLinks {

	private static final String VAPP = "vapp";

	private static final String VM = "vm";

	/**
	 * With vcloudId v1 and vappId a1, self is base/v1/vapp/a1/vm and up is the vapp,
	 * base/v1/vapp/a1.
	 */
	void buildLinks(String vcloudId, String vappId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(VAPP).slash(vappId)
				.slash(VM).withSelfRel();

		Link up = controllerLink.slash(vcloudId).slash(VAPP).slash(vappId)
				.withRel("up");

		setSelf(self);
		setUp(up);
	}
}
