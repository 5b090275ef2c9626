/*
 * Wraps a protection time value in a resource carrying one self link; each call builds a fresh
 * resource and link set, so nothing is shared between calls.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.resource;

import com.melrotra.dp.xsb.api.commons.util.LinkHash;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.controller.CatalogController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class LatestCatalogProtectionTimeAssembler {

	public LatestCatalogProtectionTimeResource toResorce(long longestProtectionTime){
		LatestCatalogProtectionTimeResource resource = new LatestCatalogProtectionTimeResource();
		resource.setLinks(createLinks());
		resource.setLatestCatalogProtectionTime(longestProtectionTime);
		return  resource;
	}

	private LinkHash createLinks() {
		LinkHash links = new LinkHash();
		WebMvcLinkBuilder builder = WebMvcLinkBuilder.linkTo(CatalogController.class);
		// The self href is the controller's class-level mapping plus this segment; for example, a
		// base of /catalog gives /catalog/latestcatalogprotectiontime.
		Link self = builder.slash("latestcatalogprotectiontime").withSelfRel();

		links.add("self", self);
		return links;
	}

	

}
