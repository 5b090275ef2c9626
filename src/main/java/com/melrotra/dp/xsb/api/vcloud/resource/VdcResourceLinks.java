/*
 * Builds the links for one vdc: buildLinks combines the vdc's relative uri with the ids of its
 * vcloud and parent org, and stores self, up, org and vapps links exposed through the getters.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VdcResourceLinks extends BaseResourceLinks {

	private Link org;

	private Link vapps;

	private static final String ORG = "org";

	private static final String VDC = "vdc";

	private static final String VAPP = "vapp";

	public Link getOrg() {
		return org;
	}

	public void setOrg(Link org) {
		this.org = org;
	}

	public Link getVapps() {
		return vapps;
	}

	public void setVapps(Link vapps) {
		this.vapps = vapps;
	}

	/**
	 * With vcloudId v1, orgId o1 and uri vdc/d1, self is base/v1/vdc/d1, up is the org's vdc list
	 * base/v1/org/o1/vdc, org is base/v1/org/o1 and vapps is base/v1/vdc/d1/vapp; up and org
	 * depend on orgId, not on uri.
	 */
	void buildLinks(String uri, String vcloudId, String orgId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(uri).withSelfRel();

		Link up = controllerLink.slash(vcloudId).slash(ORG).slash(orgId)
				.slash(VDC).withRel("up");

		Link org = controllerLink.slash(vcloudId).slash(ORG).slash(orgId)
				.withRel("related");

		Link vapps = controllerLink.slash(vcloudId).slash(uri).slash(VAPP)
				.withRel("related");

		setSelf(self);

		setUp(up);

		setOrg(org);

		setVapps(vapps);
	}
}
