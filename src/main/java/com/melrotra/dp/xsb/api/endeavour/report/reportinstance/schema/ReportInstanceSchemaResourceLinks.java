/*
 * Gives the report instance schema a self link at the controller's schema path and an up link at
 * the controller root; the package-private buildLinks has to run before those links hold values.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.schema;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.controller.ReportInstanceController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportInstanceSchemaResourceLinks extends BaseResourceLinks {

	void buildLinks() {
		WebMvcLinkBuilder controllerLink = linkTo(ReportInstanceController.class);

		Link self = controllerLink.slash("schema")
				.withRel("self");

		setSelf(self);

		Link up = controllerLink.withRel("up");
		setUp(up);

	}

}
