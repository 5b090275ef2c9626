/*
 * Builds the links for one vm: buildLinks joins the vm's relative uri with the ids of its vcloud
 * and parent vapp, then stores self, up, vapp and disks links read back through the getters.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vcloud.controller.VcloudController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmResourceLinks extends BaseResourceLinks {

	private Link vapp;

	private Link disks;

	private static final String VAPP = "vapp";

	private static final String VM = "vm";

	private static final String DISK = "disk";

	public Link getVapp() {
		return vapp;
	}

	public void setVapp(Link vapp) {
		this.vapp = vapp;
	}

	public Link getDisks() {
		return disks;
	}

	public void setDisks(Link disks) {
		this.disks = disks;
	}

	/**
	 * With vcloudId v1, vappId a1 and uri vm/m1, self is base/v1/vm/m1, up is the vapp's vm list
	 * base/v1/vapp/a1/vm, vapp is base/v1/vapp/a1 and disks is base/v1/vm/m1/disk; up and vapp use
	 * vappId, not uri.
	 */
	void buildLinks(String uri, String vcloudId, String vappId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VcloudController.class);

		Link self = controllerLink.slash(vcloudId).slash(uri).withSelfRel();

		Link up = controllerLink.slash(vcloudId).slash(VAPP).slash(vappId)
				.slash(VM).withRel("up");

		Link vapp = controllerLink.slash(vcloudId).slash(VAPP).slash(vappId)
				.withRel("related");

		Link disks = controllerLink.slash(vcloudId).slash(uri).slash(DISK)
				.withRel("related");

		setSelf(self);

		setUp(up);

		setVapp(vapp);

		setDisks(disks);
	}
}
