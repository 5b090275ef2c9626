/*
 * Holds links for the vserver peer collection. Self is the collection path followed by the
 * request's filter string. Up and related point at the NetApp, and create points at the
 * collection.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVserverPeersResourceLinks extends BaseResourceLinks{
	private Link netapp;

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	private static final String VSERVERPEER = "vserverpeer";

	void buildLinks(String netappId, String requestParams) {
		
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(netappId);
		WebMvcLinkBuilder peerLink = netappIdLink.slash(VSERVERPEER);
		
		// requestParams is either a bare question mark or one like ?peerState=peered, built by the
		// collection assembler.
		Link self = peerLink.slash(requestParams).withSelfRel();
		Link up = netappIdLink.withRel("up");
		Link netappLink = netappIdLink.withRel("related");
		Link createLink = peerLink.withRel("create");


		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
		setCreate(createLink);
	}
}
