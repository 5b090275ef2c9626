/*
 * Holds and builds the hypermedia links for a single cluster. A caller constructs it with the
 * vSphere id and query options, then calls buildLinks. That method builds every URL from
 * VsphereController's mapping plus path segments and a request-parameter suffix, and stores self,
 * up and five related links. Until buildLinks runs, the five link fields stay null.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ClusterResourceLinks extends VsphereBaseResourceLinks {

	private Link hosts;

	private Link datacenter;

	private Link vms;

	private Link datastores;

	private Link networks;

	/**
	 * Path segments placed below the cluster, or beside it for the datacenter link.
	 */
	private static final String HOST = "host";

	private static final String CLUSTER = "cluster";

	private static final String DATACENTER = "datacenter";

	private static final String VM = "vm";

	private static final String DATASTORE = "datastore";

	private static final String NETWORK = "network";

	public ClusterResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}

	/**
	 * 
	 * @return the hosts
	 */
	public Link getHosts() {
		return hosts;
	}

	/**
	 * Set hosts
	 *
	 * @param hosts
	 */
	public void setHosts(Link hosts) {
		this.hosts = hosts;
	}

	/**
	 * @return the datacenter
	 */
	public Link getDatacenter() {
		return datacenter;
	}

	/**
	 * Set datacenter
	 *
	 * @param datacenter
	 */
	public void setDatacenter(Link datacenter) {
		this.datacenter = datacenter;
	}

	/**
	 * @return the vms
	 */
	public Link getVms() {
		return vms;
	}

	/**
	 * Set vms
	 *
	 * @param vms
	 */
	public void setVms(Link vms) {
		this.vms = vms;
	}

	/**
	 * @return the datastores
	 */
	public Link getDatastores() {
		return datastores;
	}

	/**
	 * Set datastores
	 *
	 * @param datastores
	 */
	public void setDatastores(Link datastores) {
		this.datastores = datastores;
	}

	/**
	 * @return the networks
	 */
	public Link getNetworks() {
		return networks;
	}

	/**
	 * Set networks
	 *
	 * @param networks
	 */
	public void setNetworks(Link networks) {
		this.networks = networks;
	}

	/**
	 * Each link is the controller base followed by vsphereId, a resource segment, ids, and
	 * requestParams as the last segment. For vsphereId v1 and id c7, the hosts link ends in
	 * /v1/cluster/c7/host followed by the parameter segment.
	 */
	void buildLinks(String vsphereId, String datacenterId, String id, BaseQueryOptions queryOptions) {

		// Computed once so that every link carries the same catalog-related request parameters.
		String requestParams = getCatalogRelatedRequestParams(queryOptions);

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(CLUSTER)
				.slash(id).slash(requestParams).withSelfRel();

		// Up leaves out the cluster id, so it points at the cluster collection of the same
		// vSphere.
		Link up = controllerLink.slash(vsphereId).slash(CLUSTER).slash(requestParams)
				.withRel("up");

		Link hostsLink = controllerLink.slash(vsphereId).slash(CLUSTER)
				.slash(id).slash(HOST).slash(requestParams).withRel("related");

		// The datacenter link is the only one keyed by datacenterId rather than the cluster id.
		Link datacenterLink = controllerLink.slash(vsphereId).slash(DATACENTER)
				.slash(datacenterId).slash(requestParams).withRel("related");

		Link vms = controllerLink.slash(vsphereId).slash(CLUSTER)
				.slash(id).slash(VM).slash(requestParams).withRel("related");

		Link datastoresLink = controllerLink.slash(vsphereId)
				.slash(CLUSTER).slash(id).slash(DATASTORE).slash(requestParams).withRel("related");

		Link networksLink = controllerLink.slash(vsphereId)
				.slash(CLUSTER).slash(id).slash(NETWORK).slash(requestParams).withRel("related");

		// Self and up are stored through setters inherited from the base class; the other links
		// fill this class's own fields.
		this.setSelf(self);
		this.setUp(up);
		this.setHosts(hostsLink);
		this.setDatacenter(datacenterLink);
		this.setVms(vms);
		this.setDatastores(datastoresLink);
		this.setNetworks(networksLink);
	}
}
