/*
 * Builds the single self link for the vcloud list, which is the controller's mapped path with
 * nothing appended.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VcloudsResourceLinks extends BaseResourceLinks {

	/**
	 * Only self is set here; no up link is built for this level.
	 */
	void buildLinks() {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.withSelfRel();

		setSelf(self);
	}
}
