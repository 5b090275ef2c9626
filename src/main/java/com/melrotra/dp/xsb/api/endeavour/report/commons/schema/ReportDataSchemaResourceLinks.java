/*
 * Builds the links for a report data schema resource. Self points to the controller path plus
 * /schema, and up points to the controller path itself.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.schema;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportDataSchemaResourceLinks extends BaseResourceLinks {

	/**
	 * build self and up link
	 */
	void buildLinks(Class<?> ctrlClass) {
		WebMvcLinkBuilder ctrlLinkBuilder = WebMvcLinkBuilder.linkTo(ctrlClass);
		Link selfLink = ctrlLinkBuilder.slash("schema").withRel("self");
		setSelf(selfLink);		
		Link up = ctrlLinkBuilder.withRel("up");
		setUp(up);
	}

}
