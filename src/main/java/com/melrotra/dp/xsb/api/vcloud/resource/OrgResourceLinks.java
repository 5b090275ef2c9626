/*
 * Builds the links for one org resource under a vcloud; buildLinks derives them from the
 * controller's mapped path and stores them for the getters to expose.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class OrgResourceLinks extends BaseResourceLinks {

	private Link vcloud;

	private Link vdcs;

	private static final String ORG = "org";

	private static final String VDC = "vdc";

	public Link getVcloud() {
		return vcloud;
	}

	public void setVcloud(Link vcloud) {
		this.vcloud = vcloud;
	}

	public Link getVdcs() {
		return vdcs;
	}

	public void setVdcs(Link vdcs) {
		this.vdcs = vdcs;
	}

	/**
	 * With base as the VcloudController path, vcloudId v1 and uri org/o1, self is base/v1/org/o1,
	 * up is the org list base/v1/org, vcloud is base/v1 and vdcs is base/v1/org/o1/vdc.
	 */
	void buildLinks(String uri, String vcloudId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(uri).withSelfRel();

		Link up = controllerLink.slash(vcloudId).slash(ORG).withRel("up");

		Link vcloud = controllerLink.slash(vcloudId).withRel("related");

		Link vdcs = controllerLink.slash(vcloudId).slash(uri).slash(VDC)
				.withRel("related");

		setSelf(self);

		setUp(up);

		setVcloud(vcloud);

		setVdcs(vdcs);
	}
}
