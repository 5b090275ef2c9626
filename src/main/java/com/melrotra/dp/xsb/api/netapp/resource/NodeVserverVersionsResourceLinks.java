/*
 * Holds the collection links for one vserver's version list. buildLinks derives the netapp,
 * vserver and version builders from the controller root, then stores self, up and the netapp link,
 * which the netapp getter exposes.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVserverVersionsResourceLinks extends BaseResourceLinks {
	private Link netapp;
	
	/**
	 * Must match the vserver segment that the other link classes and assemblers use, or these
	 * links point at a different path from the item links.
	 */
	private static final String VSERVER = "vserver";

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	/**
	 * Collection links for base/{id}/vserver/{vserverId}/version. Self is the version list, up is
	 * the vserver itself, and related is the netapp. All three carry requestParams.
	 */
	void buildLinks(String id, String vserverId, String requestParams) {

		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(id);
		WebMvcLinkBuilder vserverLink = netappIdLink.slash(VSERVER);
		WebMvcLinkBuilder vserveridLink = vserverLink.slash(vserverId);
		WebMvcLinkBuilder versionLink = vserveridLink.slash("version");
		
		// With id n1 and vserverId v1, self targets base/n1/vserver/v1/version with requestParams
		// after it, while up drops the version segment.
		Link self =
				versionLink.slash(requestParams)
				.withSelfRel();
		Link up = vserveridLink.slash(requestParams).withRel("up");
		Link netappLink = netappIdLink.slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
	}
	

}
