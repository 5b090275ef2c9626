/*
 * Holds the hypermedia links for a page of report instance data. Up points to the instance, and
 * self points to its dataview with delimiter, filters, skip and limit. Paging links come from the
 * inherited helper, and a related link is titled schema.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.resource;

import com.melrotra.dp.xsb.api.endeavour.report.commons.PageBaseResourceLinks;
import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonLink;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.persistence.dto.ReportDataDTO;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ReportDataContentResourceLinks extends PageBaseResourceLinks{	

	private Link schema;
	
	void buildLinks(Class<?> ctrlClass, String reportInstanceId, String sessionId, String delimiter, XSBFilterWithOp[] filterParams, String skip, String limit, ReportDataDTO.ReportDataType reportDataType, int totalNum){

		// Every link is rooted at the controller's base URL plus the instance id, for example
		// .../42. Under that root, dataview and schema are sibling children.
		WebMvcLinkBuilder ctrlLinkBuilder = WebMvcLinkBuilder.linkTo(ctrlClass).slash(reportInstanceId);
		WebMvcLinkBuilder selfLinkBuilder = ctrlLinkBuilder.slash("dataview");		
		
		//construct the up link
		Link up = ctrlLinkBuilder.withRel("up");
		
		//construct the schema link
		Link schema = ctrlLinkBuilder.slash("schema").withRel("related");
		schema = schema.withTitle("schema");
		
		setUp(up);
		
		selfLinkBuilder = ctrlLinkBuilder.slash("dataview");
		
		Link selfLink = ReportCommonLink.createSelfLink(selfLinkBuilder, delimiter, filterParams, null, skip, limit, null);
		
		setSelf(selfLink);
		
		setPageLinks(selfLinkBuilder, delimiter, filterParams, skip, limit, totalNum);
		
		// The local schema link shadows the field of the same name and is stored only through this
		// setter.
		setSchema(schema);
	}


	/**
	 * @return the schema
	 */
	public Link getSchema() {
		return schema;
	}


	/**
	 * @param schema the schema to set
	 */
	public void setSchema(Link schema) {
		this.schema = schema;
	}	
	
}
