/*
 * Builds the links for a volume's version list: self to the version path, up to the volume, and
 * netapp with rel related, each with the request parameters appended. Unlike the snapshot links,
 * there is no separate volume link.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumeVersionsResourceLinks extends BaseResourceLinks {
	private Link netapp;

	private static final String VOLUME = "volume";
	private static final String VERSION = "version";
	
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	/**
	 * For n1 and v2: self is .../n1/volume/v2/version followed by the parameters, and up is
	 * .../n1/volume/v2 followed by the parameters.
	 */
	public void buildLinks(String netappId, String volumeId, String requestParams) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

		Link self = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(VERSION).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(requestParams).withRel("up");
		Link netapp = controllerLink.slash(netappId).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netapp);
	}
}
