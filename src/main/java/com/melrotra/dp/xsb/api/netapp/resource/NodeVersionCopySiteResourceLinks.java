/*
 * Holds the navigation links for one version-copy site. buildLinks derives a base URL from
 * NetappController's mapping, then sets self, up, create, update and delete links under base/site,
 * a related link back to the netapp controller filtered by siteId, and a related vsphere link.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVersionCopySiteResourceLinks extends BaseResourceLinks {

	private Link netapp;
	private Link vsphere;
	

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	public Link getVsphere() {
		return vsphere;
	}

	public void setVsphere(Link vsphere) {
		this.vsphere = vsphere;
	}

	/**
	 * Builds related links.
	 *
	 * @param siteId
	 */
	public void buildLinks(String siteId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		// The query string is appended through slash, and the resulting href is then used only to
		// work out the base.
		Link netapp = controllerLink.slash("?siteId=" + siteId).withRel("related");

		String base = netapp.getHref().substring(0, netapp.getHref().lastIndexOf("/netapp"));
		Link up = Link.of(base + "/site", "up");
		Link create = Link.of(base + "/site", "create");
		Link self = Link.of(base + "/site/" + siteId, "self");
		Link edit = Link.of(base + "/site/" + siteId, "update");
		Link delete = Link.of(base + "/site/" + siteId, "delete");

		// The vsphere link is plain string concatenation, so siteId is not encoded; a siteId
		// containing URL-special characters passes through unchanged.
		Link vsphere = Link.of(base + "/vsphere?siteId=" + siteId, "related");

		setSelf(self);
		setUp(up);
		setNetapp(netapp);
		setVsphere(vsphere);
		setCreate(create);
		setEdit(edit);
		setDelete(delete);
	}
}
