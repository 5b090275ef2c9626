/*
 * Builds the self link for a single license: the LicenseController base path with the license name
 * appended, so toResource's "ecx" gives the base path plus /ecx.
 */
package com.melrotra.dp.xsb.api.endeavour.license.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.license.controller.LicenseController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class LicenseResourceLinks extends BaseResourceLinks {

	void buildLinks(String licenseName) {
		WebMvcLinkBuilder controllerLink =   WebMvcLinkBuilder.linkTo(LicenseController.class);
		Link self = controllerLink.slash(licenseName).withSelfRel();
		setSelf(self);
	}

}
