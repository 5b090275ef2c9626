/*
 * Holds HATEOAS links for a report's parameter collection. buildLinks sets the self link to
 * <controller base>/<reportId>/parameter through the base class's setSelf, and the parameters link
 * is only set through its setter.
 */
package com.melrotra.dp.xsb.api.endeavour.report.resource.parameter;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.controller.ReportController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportParametersResourceLinks extends BaseResourceLinks {


	private Link parameters;

	public Link getParameters() {
		return parameters;
	}

	public void setParameters(Link parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Package-private, so it can only be called from within this package.
	 */
	void buildLinks(String reportIdStr) {
		// self
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ReportController.class);
		
		// this report's parameters
		Link self = controllerLink.slash(reportIdStr).slash("parameter").withSelfRel();
		setSelf(self);
	}
	
	
	
}
