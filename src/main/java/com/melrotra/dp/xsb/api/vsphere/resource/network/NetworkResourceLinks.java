/*
 * Builds the self, up and datacenter links for one network under VsphereController. buildLinks
 * adds the request params segment from the query options, while buildVersionLinks, used for a
 * catalog version, leaves it out.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.network;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Links of one network: self, up (the vSphere's networks) and its datacenter.
 */
public class NetworkResourceLinks extends VsphereBaseResourceLinks {

	private static final String NETWORK = "network";
	private static final String DATACENTER = "datacenter";
	/**
	 * Used in place of network in the self link of a network version that is not the latest.
	 */
	private static final String VERSION = "version";

	private Link datacenter;

	public NetworkResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}

	public Link getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(Link datacenter) {
		this.datacenter = datacenter;
	}

	public void buildLinks(String vsphereId, String datacenterId, String id, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		setSelf(controllerLink.slash(vsphereId).slash(NETWORK).slash(id).slash(requestParams).withSelfRel());
		setUp(controllerLink.slash(vsphereId).slash(NETWORK).slash(requestParams).withRel("up"));
		// For vsphereId v1, id n5 and datacenterId dc2, self is base/v1/network/n5, up is
		// base/v1/network and datacenter is base/v1/datacenter/dc2, each ending in the request
		// params segment; a null datacenterId leaves the datacenter link unset.
		if (datacenterId != null) {
			setDatacenter(controllerLink.slash(vsphereId).slash(DATACENTER).slash(datacenterId).slash(requestParams)
					.withRel("related"));
		}
	}

	/** For a network read from the catalog: the latest one under network/{id}, an older version under version/{id}. */
	public void buildVersionLinks(String vsphereId, String id, boolean isLatest) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		// No request params segment and no datacenter link; with isLatest false, id n5 gives
		// base/v1/version/n5, while up stays base/v1/network.
		setSelf(controllerLink.slash(vsphereId).slash(isLatest ? NETWORK : VERSION).slash(id).withSelfRel());
		setUp(controllerLink.slash(vsphereId).slash(NETWORK).withRel("up"));
	}
}
