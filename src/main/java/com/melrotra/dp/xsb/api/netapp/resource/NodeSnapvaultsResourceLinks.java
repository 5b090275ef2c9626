/*
 * Builds the links of a netapp's snapvault list: self and create at base/{netappId}/snapvault, and
 * up and related at base/{netappId}.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSnapvaultsResourceLinks extends BaseResourceLinks {
	private Link netapp;
	
	private final static String SNAPVAULT="snapvault";
	
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	/**
	 * For netappId n1, self and create resolve to base/n1/snapvault, while up and related both
	 * resolve to base/n1.
	 */
	void buildLinks(String netappId) {
		WebMvcLinkBuilder controllerLink=WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink=controllerLink.slash(netappId);
		WebMvcLinkBuilder snapvaultLink=netappIdLink.slash(SNAPVAULT);
		
		Link self=snapvaultLink.withSelfRel();
		Link up=netappIdLink.withRel("up");
		Link netappLink=netappIdLink.withRel("related");
		Link createLink=snapvaultLink.withRel("create");
		
		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
		setCreate(createLink);
	}
}
