/*
 * Wraps an arbitrary results object in a CatalogActionResultsResource and attaches a link hash
 * with a self link and an up link, each built from the URI of the link builder passed in.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAssembler;
import com.melrotra.dp.xsb.api.commons.util.LinkHash;

import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class CatalogActionResultsAssembler extends BaseAssembler {

	public CatalogActionResultsResource toResource(Object results,
			WebMvcLinkBuilder parentLinkBuilder, WebMvcLinkBuilder selfLinkBuilder,
			Map<String, Object> params) {

		CatalogActionResultsResource resultsResource = new CatalogActionResultsResource();
		resultsResource.setResults(results);

		// Only the self link receives the caller's params map; the up link is given null.
		Link parentLink = createParamsLink(parentLinkBuilder.toUri(), "up", null);
		Link selfLink = createParamsLink(selfLinkBuilder.toUri(), "self", params);

		LinkHash links = new LinkHash(selfLink, parentLink);
		resultsResource.setLinks(links);

		return resultsResource;
	}

}
