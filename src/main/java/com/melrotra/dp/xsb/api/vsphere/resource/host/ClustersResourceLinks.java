/*
 * Builds the self and up links for the cluster collection. Self is the controller base plus
 * vsphereId, cluster and the request-parameter segment; up drops the cluster segment and points at
 * the vSphere itself.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ClustersResourceLinks extends VsphereBaseResourceLinks {

	private static final String CLUSTER = "cluster";

	public ClustersResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}

	void buildLinks(String vsphereId, BaseQueryOptions queryOptions) {

		// The same parameter segment ends both links.
		String requestParams = getCatalogRelatedRequestParams(queryOptions);

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(CLUSTER).slash(requestParams)
				.withSelfRel();

		Link up = controllerLink.slash(vsphereId).slash(requestParams).withRel("up");

		this.setSelf(self);
		this.setUp(up);
	}
}
