package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;

public class NodeSearchResourceLinks extends BaseResourceLinks {

	
	private static final String SEARCH = "search";

	
	/**
	 * Self is the catalog controller base plus "/search", and up is that base. No edit or delete
	 * links are added.
	 */
	void buildLinks() {

		ControllerLinkBuilder controllerLink = linkTo(NetappCatalogController.class);
		Link self = controllerLink.slash(SEARCH).withSelfRel();
		Link up = controllerLink.withRel("up");
		
		
		this.setSelf(self);
		this.setUp(up);
		
	}

}
