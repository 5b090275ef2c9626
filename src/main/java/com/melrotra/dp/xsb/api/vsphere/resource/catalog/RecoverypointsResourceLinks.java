/*
 * Builds the self and up links for a list of recovery points under one parent object. For
 * vsphereId "v1", objType "vm" and objId "vm1", self is
 * {controller}/v1/vm/vm1/recoverypoint/{params} and up is {controller}/v1/vm/vm1/{params}. The
 * query-option string from getCatalogRelatedRequestParams is appended as the last slash segment of
 * each link.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class RecoverypointsResourceLinks extends VsphereBaseResourceLinks {
	
	public RecoverypointsResourceLinks(String vsphereId,
			BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
		
	}
	
	private static final String RECOVERYPOINT = "recoverypoint";

	void buildLinks(String vsphereId, String objId, String objType,
			BaseQueryOptions queryOptions) {
		
		String requestParams = getCatalogRelatedRequestParams(queryOptions);

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder
				.linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(objType)
				.slash(objId).slash(RECOVERYPOINT).slash(requestParams)
				.withSelfRel();
		
		// The up link drops the recoverypoint segment, so it leads back to the parent object
		// itself.
		Link up = controllerLink.slash(vsphereId).slash(objType)
				.slash(objId).slash(requestParams).withRel("up");

		setSelf(self);
		setUp(up);
	}
	
}
