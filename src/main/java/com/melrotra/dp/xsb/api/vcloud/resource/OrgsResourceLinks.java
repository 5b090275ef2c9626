/*
 * Builds the self and up links for the list of orgs inside one vcloud from the controller's mapped
 * path.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class OrgsResourceLinks extends BaseResourceLinks {

	private static final String ORG = "org";

	/**
	 * With vcloudId v1, self is base/v1/org and up points to the vcloud itself, base/v1.
	 */
	void buildLinks(String vcloudId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(ORG).withSelfRel();

		Link up = controllerLink.slash(vcloudId).withRel("up");

		setSelf(self);
		setUp(up);
	}
}
