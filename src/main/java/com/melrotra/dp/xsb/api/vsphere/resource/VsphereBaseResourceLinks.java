/*
 * Builds the hypermedia links shared by vSphere resources: a "related" link from the
 * VsphereController base URI to one vSphere entry, carrying a query string built from the request
 * options. Subclasses reuse the query-string builder so their own links carry the same options.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;

import java.util.Map;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VsphereBaseResourceLinks extends BaseResourceLinks{

	private Link vsphere;
	
	public VsphereBaseResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		// With a null id no link is built and vsphere stays null.
		if (vsphereId != null) {
			Link vsphereLink = controllerLink.slash(vsphereId).slash(requestParams).withRel("related");
			setVsphere(vsphereLink);
		}
	}

	/**
	 * Keeps only the time and catalog options, joined with &; options {time=5, catalog=x} give
	 * ?time=5&catalog=x in the map's iteration order, while null or no matching options give just
	 * ?.
	 */
	protected String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
		String requestParams = "?";
		if (queryOptions != null) {
			Map<String, Object> params = queryOptions.getNonPaginationParams();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getKey().equals("time")) {
					if (!requestParams.equals("?")) {
					    requestParams += "&";
					}
					requestParams += entry.getKey() + "=" + entry.getValue();
				}
				if (entry.getKey().equals("catalog")) {
					if (!requestParams.equals("?")) {
					    requestParams += "&";
					}
					requestParams += entry.getKey() + "=" + entry.getValue();
				}
			}
		}
		return requestParams;
	}
	
	public Link getVsphere() {
		return vsphere;
	}

	public void setVsphere(Link vsphere) {
		this.vsphere = vsphere;
	}
}
