/*
 * Builds the self and up links for the vdc list of one org, nesting the org under its vcloud.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VdcsResourceLinks extends BaseResourceLinks {

	private static final String ORG = "org";

	private static final String VDC = "vdc";

	/**
	 * With vcloudId v1 and orgId o1, self is base/v1/org/o1/vdc and up is the org, base/v1/org/o1.
	 */
	void buildLinks(String vcloudId, String orgId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(ORG).slash(orgId)
				.slash(VDC).withSelfRel();

		Link up = controllerLink.slash(vcloudId).slash(ORG).slash(orgId)
				.withRel("up");

		setSelf(self);
		setUp(up);
	}
}
