/*
 * Holds and builds the hypermedia links for a single host. After construction the caller runs
 * buildLinks. That method joins VsphereController's mapping with the vSphere id, a host or
 * datacenter segment, ids and a request-parameter suffix, then stores self, up and four related
 * links. Until then the four link fields stay null.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class HostResourceLinks extends VsphereBaseResourceLinks {

	private Link datacenter;

	private Link vms;

	private Link datastores;

	private Link networks;

	private static final String HOST = "host";

	private static final String VM = "vm";

	private static final String DATACENTER = "datacenter";

	private static final String DATASTORE = "datastore";

	private static final String NETWORK = "network";

	public HostResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}

	/**
	 * @return the datacenter
	 */
	public Link getDatacenter() {
		return datacenter;
	}

	/**
	 * Set the datacenter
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
	 * Set the vms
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
	 * Set the datastores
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
	 * Set the networks
	 *
	 * @param networks
	 */
	public void setNetworks(Link networks) {
		this.networks = networks;
	}

	/**
	 * For vsphereId v1 and id h3, the vms link ends in /v1/host/h3/vm followed by the parameter
	 * segment; the datastores and networks links follow the same shape.
	 */
	void buildLinks(String vsphereId, String datacenterId, String id, BaseQueryOptions queryOptions) {

		String requestParams = getCatalogRelatedRequestParams(queryOptions);

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(HOST)
				.slash(id).slash(requestParams).withSelfRel();

		// Up omits the host id, so it points at the host collection of the same vSphere.
		Link up = controllerLink.slash(vsphereId).slash(HOST).slash(requestParams)
				.withRel("up");

		// Only the datacenter link uses datacenterId, and it sits beside host rather than below
		// it.
		Link datacenter = controllerLink.slash(vsphereId).slash(DATACENTER)
				.slash(datacenterId).slash(requestParams).withRel("related");

		Link vms = controllerLink.slash(vsphereId)
				.slash(HOST).slash(id).slash(VM).slash(requestParams).withRel("related");

		Link datastores = controllerLink.slash(vsphereId)
				.slash(HOST).slash(id).slash(DATASTORE).slash(requestParams).withRel("related");

		Link networks = controllerLink.slash(vsphereId)
				.slash(HOST).slash(id).slash(NETWORK).slash(requestParams).withRel("related");

		// Self and up go through setters inherited from the base class.
		this.setSelf(self);
		this.setUp(up);
		this.setDatacenter(datacenter);
		this.setVms(vms);
		this.setDatastores(datastores);
		this.setNetworks(networks);
	}
}
