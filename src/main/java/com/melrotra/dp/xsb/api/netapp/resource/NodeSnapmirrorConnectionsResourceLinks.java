/*
 * Builds the collection links for a node's SnapMirror connections: self, up, the related node, and
 * a create link on the collection URL.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSnapmirrorConnectionsResourceLinks extends BaseResourceLinks {

	private Link netapp;
	private Link create;
	
	private static final String SNAPMIRROR_CONNECTION = "snapmirrorconnection";

	public Link getNetapp() {
		return netapp;
	}
	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}
	
	public Link getCreate() {
		return create;
	}

	/**
	 * Keeps the create link in this class's own field, so getCreate here returns what buildLinks
	 * stored.
	 */
	@Override
	public void setCreate(Link create) {
		this.create = create;
	}
	/**
	 * With controller href C and netappId 4, self and create are both C/4/snapmirrorconnection,
	 * while up and netapp are both C/4 with different rels.
	 */
	public void buildLinks(String netappId) {
		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		Link self = controllerLink.slash(netappId).slash(SNAPMIRROR_CONNECTION).withSelfRel();
		Link up = controllerLink.slash(netappId).withRel("up");
		
		Link netapp = controllerLink.slash(netappId).withRel("related");
		Link createLink = controllerLink.slash(netappId).slash(SNAPMIRROR_CONNECTION).withRel("create");


		this.setSelf(self);
		this.setUp(up);
		this.setNetapp(netapp);
		this.setCreate(createLink);
	
	}
	
	
}
