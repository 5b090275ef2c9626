/*
 * Builds the links for one vapp: buildLinks takes the vapp's relative uri plus the ids of its
 * vcloud and vdc, and stores self, up, vdc and vms links that the getters then expose.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VappResourceLinks extends BaseResourceLinks {

	private Link vdc;

	private Link vms;

	private static final String VDC = "vdc";

	private static final String VAPP = "vapp";

	private static final String VM = "vm";

	public Link getVdc() {
		return vdc;
	}

	public void setVdc(Link vdc) {
		this.vdc = vdc;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}

	/**
	 * With vcloudId v1, vdcId d1 and uri vapp/a1, self is base/v1/vapp/a1, up is the vdc's vapp
	 * list base/v1/vdc/d1/vapp, vdc is base/v1/vdc/d1 and vms is base/v1/vapp/a1/vm; up and vdc
	 * come from vdcId, not from uri.
	 */
	void buildLinks(String uri, String vcloudId, String vdcId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(uri).withSelfRel();

		Link up = controllerLink.slash(vcloudId).slash(VDC).slash(vdcId)
				.slash(VAPP).withRel("up");

		Link vdc = controllerLink.slash(vcloudId).slash(VDC).slash(vdcId)
				.withRel("related");

		Link vms = controllerLink.slash(vcloudId).slash(uri).slash(VM)
				.withRel("related");

		setSelf(self);

		setUp(up);

		setVdc(vdc);

		setVms(vms);
	}
}
