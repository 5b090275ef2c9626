/*
 * Holds the HATEOAS links for a node's snapmirror list and builds them from the node id under the
 * NetappController base path. Besides the inherited self and up links, it keeps its own netapp and
 * create links.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSnapmirrorsResourceLinks extends BaseResourceLinks {

	private Link netapp;
	private Link create;

	private static final String Snapmirror = "snapmirror";

	/**
	 * Get link of related netapp node
	 * 
	 * @return
	 */
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	/**
	 * get Link for create snapmirror resource
	 * 
	 * @return
	 */
	public Link getCreate() {
		return create;
	}

	/**
	 * Overrides the inherited setter and stores the link in this class's own field, which is what
	 * getCreate returns.
	 */
	@Override
	public void setCreate(Link create) {
		this.create = create;
	}

	/**
	 * For node id n1 and base path B, self and create both point to B/n1/snapmirror. Up and
	 * related both point to B/n1.
	 */
	void buildLinks(String id) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		Link self = controllerLink.slash(id).slash(Snapmirror).withSelfRel();
		Link up = controllerLink.slash(id).withRel("up");
		Link netapp = controllerLink.slash(id).withRel("related");
		Link create = controllerLink.slash(id).slash(Snapmirror).withRel("create");

		setSelf(self);
		setUp(up);
		setNetapp(netapp);
		setCreate(create);
	}

}
