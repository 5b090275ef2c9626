/*
 * Builds HATEOAS links for a license schema from the LicenseController base path: self is the
 * license name plus 'schema', up is the license name alone, so 'ecx' gives .../ecx/schema and
 * .../ecx.
 */
package com.melrotra.dp.xsb.api.endeavour.license.schema;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.license.controller.LicenseController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class LicenseSchemaResourceLinks extends BaseResourceLinks {

	void buildLinks(String licenseName) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(LicenseController.class);

		Link self = controllerLink.slash(licenseName).slash("schema").withRel("self");
		setSelf(self);

		Link up = controllerLink.slash(licenseName).withRel("up");
		setUp(up);

	}

}
