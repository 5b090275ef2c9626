/*
 * Builds the self and up links for the vapp list of one vdc, whose path nests the vdc under its
 * vcloud.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VappsResourceLinks extends BaseResourceLinks {

	private static final String VDC = "vdc";

	private static final String VAPP = "vapp";

	/**
	 * With vcloudId v1 and vdcId d1, self is base/v1/vdc/d1/vapp and up is the vdc,
	 * base/v1/vdc/d1.
	 */
	void buildLinks(String vcloudId, String vdcId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(VDC).slash(vdcId)
				.slash(VAPP).withSelfRel();

		Link up = controllerLink.slash(vcloudId).slash(VDC).slash(vdcId)
				.withRel("up");

		setSelf(self);
		setUp(up);
	}
}
