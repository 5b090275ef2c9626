/*
 * Holds and builds the links for a single datacenter: self, up to the datacenter collection, and
 * related links to its datastore clusters, datastores, VMs, hosts and networks. The child-link
 * fields stay null until buildLinks fills them, and the getters return them afterwards.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datacenter;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatacenterResourceLinks extends VsphereBaseResourceLinks {

	/**
	 * Child-collection links, each with rel "related"; null until buildLinks runs.
	 */
	private Link datastoreclusters;
	private Link datastores;
	private Link vms;
	private Link hosts;
	private Link networks;

	public DatacenterResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}

	public Link getDatastoreclusters() {
		return datastoreclusters;
	}

	public Link getDatastores() {
		return datastores;
	}

	public void setDatastores(Link datastores) {
		this.datastores = datastores;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}

	public Link getHosts() {
		return hosts;
	}

	public void setHosts(Link hosts) {
		this.hosts = hosts;
	}

	public Link getNetworks() {
		return networks;
	}

	public void setNetworks(Link networks) {
		this.networks = networks;
	}

	void buildLinks(String id, String vsphereId, BaseQueryOptions queryOptions) {

		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		Link self, up, datastoresLink, vmsLink, hostsLink, networksLink;
		// One base builder is reused for every chain; slash returns a new builder, so the chains
		// do not affect each other.
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

		datastoreclusters = controllerLink.slash(vsphereId).slash("datacenter").slash(id).slash("datastorecluster")
				.slash(requestParams).withRel("related");

		// Example: vsphereId "vc1" and id "dc-7" give self base/vc1/datacenter/dc-7, up
		// base/vc1/datacenter, and related links such as base/vc1/datacenter/dc-7/host, each
		// ending with the request parameters.
		self = controllerLink.slash(vsphereId).slash("datacenter").slash(id).slash(requestParams).withSelfRel();

		up = controllerLink.slash(vsphereId).slash("datacenter").slash(requestParams).withRel("up");
		
		datastoresLink = controllerLink.slash(vsphereId).slash("datacenter").slash(id).slash("datastore").slash(requestParams).withRel("related");

		vmsLink = controllerLink.slash(vsphereId).slash("datacenter").slash(id).slash("vm").slash(requestParams).withRel("related");

		hostsLink = controllerLink.slash(vsphereId).slash("datacenter").slash(id).slash("host").slash(requestParams).withRel("related");

		networksLink = controllerLink.slash(vsphereId).slash("datacenter").slash(id).slash("network").slash(requestParams).withRel("related");

		// Self and up go through the inherited setters, while the related links are kept in this
		// class's fields.
		setSelf(self);
		setUp(up);
		setDatastores(datastoresLink);
		setVms(vmsLink);
		setHosts(hostsLink);
		setNetworks(networksLink);
	}
}
