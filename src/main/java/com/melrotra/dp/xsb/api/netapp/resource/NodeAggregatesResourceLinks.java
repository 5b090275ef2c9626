/*
 * Builds the links for an aggregate collection under the NetappController base path, at either
 * netapp or vserver scope.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeAggregatesResourceLinks extends BaseResourceLinks {
	private Link netapp;
	private Link create;
	private static final String AGGR = "aggregate";
	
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
	 * This override stores the create link in this class's own field.
	 */
	@Override
	public void setCreate(Link create) {
		this.create = create;
	}

	
	/**
	 * For netapp "n1" the links are: self n1/aggregate, up n1, netapp n1, and create n1/aggregate.
	 */
	void buildLinks(String netappId) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

        Link self = controllerLink.slash(netappId).slash(AGGR).withSelfRel();
        Link up = controllerLink.slash(netappId).withRel("up");  
        Link netappLink = controllerLink.slash(netappId).withRel("related");  
        Link createLink = controllerLink.slash(netappId).slash(AGGR).withRel("create");
        
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        setCreate(createLink);
    }
	
	/**
	 * For "n1" and vserver "v1", self is n1/vserver/v1/aggregate and up is n1/vserver/v1. create
	 * still points at n1/aggregate, and netapp stays null.
	 */
	void buildLinksByVserverId(String netappId, String vserverId) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

        Link self = controllerLink.slash(netappId).slash("vserver").slash(vserverId).slash(AGGR).withSelfRel();
        Link up = controllerLink.slash(netappId).slash("vserver").slash(vserverId).withRel("up");
        Link createLink = controllerLink.slash(netappId).slash(AGGR).withRel("create");
        
        setSelf(self);
        setUp(up);
        setCreate(createLink);
    }
}
