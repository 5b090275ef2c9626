/*
 * Link set for a node's replication collection: the collection itself, the node as both its up and
 * related link, and a create link that points at the collection path.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeReplicationsResourceLinks extends BaseResourceLinks {

	private Link netapp;
	private Link create;

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link storeOne) {
		this.netapp = storeOne;
	}

	public Link getCreate() {
		return create;
	}

	@Override
	public void setCreate(Link create) {
		this.create = create;
	}

	private final static String REPLICATION = "replication";

	/**
	 * For id "n1": self and create end in /n1/replication, while up and related both end in /n1.
	 */
	void buildLinks(final String id){

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		Link self = controllerLink.slash(id).slash(REPLICATION).withSelfRel();
		// The up link and the related link both point at the same node URL.
		Link up = controllerLink.slash(id).withRel("up");
		Link netapp = controllerLink.slash(id).withRel("related");
		Link create = controllerLink.slash(id).slash(REPLICATION).withRel("create");
		
		this.setSelf(self);
		this.setUp(up);
		this.setNetapp(netapp);
		this.setCreate(create);
	}

}
