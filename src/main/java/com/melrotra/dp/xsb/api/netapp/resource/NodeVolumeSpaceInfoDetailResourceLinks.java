/*
 * Builds the links for a volume's space information, rooted at NetappController's mapping. Self
 * goes to the space path, up and volume both go to the volume, and netapp goes to the netapp.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumeSpaceInfoDetailResourceLinks extends BaseResourceLinks {
	private Link netapp;
	private Link volume;

	private static final String VOLUME = "volume";
	private static final String SPACE = "space";

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	public Link getVolume() {
		return volume;
	}

	public void setVolume(Link volume) {
		this.volume = volume;
	}

	/**
	 * For n1 and v2: self is .../n1/volume/v2/space, up and volume are .../n1/volume/v2, and
	 * netapp is .../n1. It is package-private.
	 */
	void buildLinks(String netappId, String volId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

		Link self = controllerLink.slash(netappId).slash(VOLUME).slash(volId).slash(SPACE).withSelfRel();
		Link up = controllerLink.slash(netappId).slash(VOLUME).slash(volId).withRel("up");
		Link netapp = controllerLink.slash(netappId).withRel("related");
		Link volume = controllerLink.slash(netappId).slash(VOLUME).slash(volId).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netapp);
		setVolume(volume);
	}
}
