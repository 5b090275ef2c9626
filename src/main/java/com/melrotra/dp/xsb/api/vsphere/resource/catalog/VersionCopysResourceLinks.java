/*
 * Builds the links for the list of copies under one version. For vsphereId "v1" and versionId
 * "ver3", self is {controller}/v1/version/ver3/copy/{params}. The up link and the "related"
 * version link both resolve to {controller}/v1/version/ver3/{params} and differ only in their rel.
 * The query-option string is appended as the last slash segment of every link.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopysResourceLinks extends VsphereBaseResourceLinks {
	public VersionCopysResourceLinks(String vsphereId,
			BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}

	/**
	 * This holds the "related" link to the owning version and stays null until buildLinks sets it.
	 */
	Link version;

	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
	}

	private static final String VERSION = "version";
	private static final String COPY = "copy";

	void buildLinks(String vsphereId, String versionId,
			BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(VsphereController.class);

		Link self = controllerLink.slash(vsphereId).slash(VERSION)
				.slash(versionId).slash(COPY).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash(VERSION)
				.slash(versionId).slash(requestParams).withRel("up");
		Link versionLink = controllerLink.slash(vsphereId).slash(VERSION)
				.slash(versionId).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setVersion(versionLink);
	}
}
