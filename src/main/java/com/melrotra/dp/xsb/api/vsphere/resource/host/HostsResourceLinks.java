package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Links of a host collection: self and up, for the hosts of a vSphere or of one of its objects
 * (datacenter, cluster, datastore).
 */
public class HostsResourceLinks extends VsphereBaseResourceLinks {

	private static final String HOST = "host";

	public HostsResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}

	/** assocObjName null: the hosts of the vSphere itself. */
	void buildLinks(String vsphereId, String assocObjName, String assocObjId, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		if (assocObjName == null) {
			setSelf(controllerLink.slash(vsphereId).slash(HOST).slash(requestParams).withSelfRel());
			setUp(controllerLink.slash(vsphereId).slash(requestParams).withRel("up"));
		} else {
			setSelf(controllerLink.slash(vsphereId).slash(assocObjName).slash(assocObjId).slash(HOST).slash(requestParams)
					.withSelfRel());
			setUp(controllerLink.slash(vsphereId).slash(assocObjName).slash(assocObjId).slash(requestParams).withRel("up"));
		}
	}
}
