/*
 * Builds the links for one SnapMirror connection under its node. self, edit and delete share one
 * URL, up points to the node's connection collection, and netapp points to the node itself.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSnapmirrorConnectionResourceLinks extends BaseResourceLinks {

	/**
	 * buildLinks assigns these three fields directly rather than through base-class setters, and
	 * the getters below return them.
	 */
	private Link netapp;
	private Link edit;
	private Link delete;
	
	private static final String SNAPMIRROR_CONNECTION = "snapmirrorconnection";
	
	public NodeSnapmirrorConnectionResourceLinks() {
		super();
	}
	public Link getNetapp() {
		return netapp;
	}
	
	public Link getEdit() {
		return edit;
	}
	public Link getDelete() {
		return delete;
	}
	/**
	 * With controller href C, netappId 4 and name c1, self, edit and delete are all
	 * C/4/snapmirrorconnection/c1 and differ only in rel. Up is C/4/snapmirrorconnection and
	 * netapp is C/4.
	 */
	public void buildLinks(String netappId, String connectionName) {
		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		Link self = controllerLink.slash(netappId).slash(SNAPMIRROR_CONNECTION).slash(connectionName).withSelfRel();
		Link up = controllerLink.slash(netappId).slash(SNAPMIRROR_CONNECTION).withRel("up");
		
		netapp = controllerLink.slash(netappId).withRel("related");
		
		edit = controllerLink.slash(netappId).slash(SNAPMIRROR_CONNECTION).slash(connectionName).withRel("edit");
		delete = controllerLink.slash(netappId).slash(SNAPMIRROR_CONNECTION).slash(connectionName).withRel("delete");

		this.setSelf(self);
		this.setUp(up);
	
	}
	
}
