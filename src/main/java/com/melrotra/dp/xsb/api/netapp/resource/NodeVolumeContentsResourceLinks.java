/*
 * Holds the links for a volume's contents listing. buildLinks chains NetappController's base path
 * with the netapp id, "volume", the volume id and, for self only, "content", then appends
 * requestParams. The up link points to the volume itself and the related netapp link points to the
 * netapp.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumeContentsResourceLinks extends BaseResourceLinks {

	private Link netapp;
	private static final String VOLUME = "volume";
	private static final String CONTENT = "content";

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}
	/**
	 * Builds related links.
	 *
	 * @param netappId
	 * @param volumeId
	 */
	public void buildLinks(String netappId, String volumeId, String requestParams) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

		// requestParams is added with slash as the last segment, so it follows "content" in the
		// self link and the volume id in the up link.
		Link self = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(CONTENT).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(netappId).slash(VOLUME).slash(volumeId).slash(requestParams).withRel("up");
		// The netapp link omits the volume segments and keeps only the request parameters.
		Link netappLink = controllerLink.slash(netappId).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
	}

}
