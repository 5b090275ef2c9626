/*
 * Builds the links for a paged listing of report instances. buildLinks sets a self link that
 * encodes the filters, sorters, paging and embed options, then a schema link. It then hands the
 * page navigation to the inherited setPageLinks. Being package-private, buildLinks can be called
 * only from this package.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.endeavour.report.commons.PageBaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonLink;
import com.melrotra.dp.xsb.api.endeavour.report.reportinstance.controller.ReportInstanceController;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportInstancesResourceLinks extends PageBaseResourceLinks {


	private Link clean;
	private Link schema;

	public Link getClean() {
		return clean;
	}


	public Link getSchema() {
		return schema;
	}

	public void setSchema(Link schema) {
		this.schema = schema;
	}


	void buildLinks(String filterType, XSBFilterWithOp[] xsbFilterWithOps,
			Sorters sorters, String pageStart, String pageSize, Embed embed, int totalEntries) {

		WebMvcLinkBuilder controllerLink = linkTo(ReportInstanceController.class);

		// Sorters and embed options go only into the self link; the page links receive filters and
		// paging but not sorters.
		Link self = ReportCommonLink.createSelfLink(controllerLink, filterType,
					xsbFilterWithOps, sorters, pageStart, pageSize, embed);
		setSelf(self);	 
		Link schema = controllerLink.slash("schema").withRel("related").withTitle("schema");
		setSchema(schema);

		// totalEntries lets the inherited code work out which page links apply.
		setPageLinks( controllerLink,  filterType,
				 xsbFilterWithOps, 
				 pageStart,   pageSize,   totalEntries);
	}

}
