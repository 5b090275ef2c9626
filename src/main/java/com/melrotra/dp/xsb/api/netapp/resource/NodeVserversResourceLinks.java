/*
 * Collection-level links for a node's vservers. Both builders derive the node and
 * vserver-collection URIs from NetappController and the node id, then set self, up and the related
 * node link. Only the live builder adds create, and only the catalog builder appends requestParams
 * to each link.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVserversResourceLinks extends BaseResourceLinks {
	private Link netapp;

	private static final String VSERVER = "vserver";

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	/**
	 * For node n1, self is <base>/n1/vserver, while up and netapp both point at <base>/n1.
	 * Package-private, called by the assembler in the same package.
	 */
	void buildLinks(String id) {

		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(id);
		WebMvcLinkBuilder vserverLink = netappIdLink.slash(VSERVER);

		Link self = vserverLink.withSelfRel();
		Link up = netappIdLink.withRel("up");
		Link netappLink = netappIdLink.withRel("related");
		Link createLink = vserverLink.withRel("create");
		
		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
		setCreate(createLink);
	}

	/**
	 * Same three links as the live set, each ending with requestParams so the catalog query
	 * carries through.
	 */
	void buildCatalogLinks(String id, String requestParams) {

		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(id);
		WebMvcLinkBuilder vserverLink = netappIdLink.slash(VSERVER);

		Link self = vserverLink.slash(requestParams).withSelfRel();
		Link up = netappIdLink.slash(requestParams).withRel("up");
		Link netappLink = netappIdLink.slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
	}

}
