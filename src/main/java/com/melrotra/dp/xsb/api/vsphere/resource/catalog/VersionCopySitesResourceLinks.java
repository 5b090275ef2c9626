/*
 * Builds the self and up links for the list of sites under one version. For vsphereId "v1" and
 * versionId "ver3", self is {controller}/v1/version/ver3/site/{params} and up is
 * {controller}/v1/version/ver3/{params}. The base class is constructed with null, but buildLinks
 * still places the vsphereId it receives into both paths.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopySitesResourceLinks extends VsphereBaseResourceLinks {
	public VersionCopySitesResourceLinks(String vsphereId,
			BaseQueryOptions queryOptions) {
		super(null, queryOptions);
	}

	Link version;

	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}

	private static final String VERSION = "version";
	private static final String SITE = "site";

	void buildLinks(String vsphereId, String versionId,
			BaseQueryOptions queryOptions) {
		// The query-option string is appended as the last slash segment of both links, so the list
		// and its parent version carry the same options.
		String requestParams = getCatalogRelatedRequestParams(queryOptions);

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(VERSION)
				.slash(versionId).slash(SITE).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash(VERSION)
				.slash(versionId).slash(requestParams).withRel("up");

		setSelf(self);
		setUp(up);
	}
}
