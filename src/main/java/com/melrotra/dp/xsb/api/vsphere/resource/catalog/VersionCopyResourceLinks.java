/*
 * Builds the links for one copy of a version. For vsphereId "v1", versionId "ver3" and copy id
 * "c9", self is {controller}/v1/version/ver3/copy/c9/{params}, up is
 * {controller}/v1/version/ver3/copy/{params}, and a "related" version link is
 * {controller}/v1/version/ver3/{params}. The query-option string is appended as the last slash
 * segment of all three links.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionCopyResourceLinks extends VsphereBaseResourceLinks {
	public VersionCopyResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId,queryOptions);
	}

	/**
	 * buildLinks fills this with the "related" link to the owning version, so it stays null until
	 * buildLinks runs.
	 */
	Link version;
	public Link getVersion() {
		return version;
	}

	public void setVersion(Link version) {
		this.version = version;
		}

	/**
	 * These path segments are public and static but not final, so any reassignment would change
	 * every link built afterwards.
	 */
	public static String VERSION = "version";
	public static String COPY = "copy";
	
	void buildLinks(String vsphereId,String versionId,String id,BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		
		Link self = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId).slash(COPY).slash(id).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId).slash(COPY).slash(requestParams).withRel("up");
		Link versionLink = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId).slash(requestParams).withRel("related");
		
		setSelf(self);
		setUp(up);
		setVersion(versionLink);
	}
	
	
}
