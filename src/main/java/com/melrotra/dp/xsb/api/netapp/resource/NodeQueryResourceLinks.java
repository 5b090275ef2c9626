/*
 * Holds the links of a catalog query result: self points to the catalog controller's "query" path
 * and up points to the controller itself.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappCatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeQueryResourceLinks extends BaseResourceLinks {

	private static final String QUERY = "query";

	/**
	 * For example, if the catalog controller maps to <base>, self is <base>/query and up is
	 * <base>.
	 */
	void buildLinks() {

		// Build links from the controller
		WebMvcLinkBuilder controllerLink = linkTo(NetappCatalogController.class);

		WebMvcLinkBuilder catalogLink = controllerLink.slash(QUERY);

		// For the object
		Link self = catalogLink.withSelfRel();

		// For the parent
		Link up = controllerLink.withRel("up");

		setSelf(self);
		setUp(up);
	}

}
