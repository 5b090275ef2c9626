/*
 * Builds the two links of a search result: self at the catalog controller's search path and up at
 * the catalog controller root.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSearchResourceLinks extends BaseResourceLinks {

	
	private static final String SEARCH = "search";

	
	/**
	 * With catalog controller href C, self is C/search and up is C.
	 */
	void buildLinks() {

		WebMvcLinkBuilder controllerLink = linkTo(NetappCatalogController.class);
		Link self = controllerLink.slash(SEARCH).withSelfRel();
		Link up = controllerLink.withRel("up");
		
		
		this.setSelf(self);
		this.setUp(up);
		
	}

}
