/*
 * Builds the links for a single vcloud, the top of the paths built here, and keeps a related link
 * to its org list.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VcloudResourceLinks extends BaseResourceLinks {

	private Link orgs;

	private static final String ORG = "org";

	public Link getOrgs() {
		return orgs;
	}

	public void setOrgs(Link orgs) {
		this.orgs = orgs;
	}

	/**
	 * With vcloudId v1, self is base/v1, up is the bare controller path that VcloudsResourceLinks
	 * uses as its self link, and orgs is base/v1/org.
	 */
	void buildLinks(String vcloudId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).withSelfRel();

		Link up = controllerLink.withRel("up");

		Link orgs = controllerLink.slash(vcloudId).slash(ORG)
				.withRel("related");

		setSelf(self);
		setUp(up);
		setOrgs(orgs);
	}
}
