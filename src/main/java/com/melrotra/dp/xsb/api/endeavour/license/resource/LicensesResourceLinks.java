/*
 * Builds the collection's self link, which points at the LicenseController base path itself.
 * Unlike the single-license links, it appends no license name segment.
 */
package com.melrotra.dp.xsb.api.endeavour.license.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.license.controller.LicenseController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This represent Controller HATEOAS links
 *
 */
public class LicensesResourceLinks extends BaseResourceLinks
{

	public void buildLinks() {
		WebMvcLinkBuilder controllerLink =   WebMvcLinkBuilder.linkTo(LicenseController.class);
		Link self = controllerLink.withRel("self"); 
		setSelf(self);
	}
	
}
