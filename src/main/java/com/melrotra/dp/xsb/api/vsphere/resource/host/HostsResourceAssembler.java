/*
 * Builds the JSON collection of hosts for a whole vSphere or for the hosts under one datacenter,
 * cluster or datastore. Every public method ends in build. build turns each host into a
 * HostResource with its rbac path, builds the self and up links, and hands both to ResourceUtility
 * with a mix-in that names the element list hosts. The scope changes only which hosts are passed
 * in and which segment and id go into the links.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Turns the hosts of a vSphere, or of one of its objects, into a JSON collection under "hosts",
 * each with its rbac path and links.
 */
public class HostsResourceAssembler {

	/**
	 * Path segments handed to HostsResourceLinks.buildLinks, which places them between the vsphere
	 * id and the object id.
	 */
	private static final String DATACENTER = "datacenter";
	private static final String CLUSTER = "cluster";
	private static final String DATASTORE = "datastore";

	@Autowired
	private HostResourceAssembler hostResourceAssembler;

	@Autowired
	private VsphereRbac rbac;

	public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions) {
		return toResource(vClient, vsphereId, queryOptions, vClient.getVsphereProvider().getHosts(vClient));
	}

	public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions, List<VsphereHost> hosts) {
		// A null scope gives links for the vSphere's own hosts: for vsphereId v1, self is
		// base/v1/host and up is base/v1, each followed by the request params segment.
		return build(hosts, vClient, vsphereId, null, null, queryOptions);
	}

	public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions, List<VsphereHost> hosts,
			String datacenterId) {
		// The caller supplies the hosts; only the links are scoped to the datacenter, so the list
		// is not checked against datacenterId.
		return build(hosts, vClient, vsphereId, DATACENTER, datacenterId, queryOptions);
	}

	public JsonNode toResourceByCluster(VsphereClient vClient, String vsphereId, String clusterId, BaseQueryOptions queryOptions) {
		return build(vClient.getVsphereProvider().getClusterHosts(vClient, clusterId), vClient, vsphereId, CLUSTER, clusterId,
				queryOptions);
	}

	public JsonNode toResourceByDatastore(VsphereClient vClient, String vsphereId, String datastoreId, BaseQueryOptions queryOptions) {
		return build(vClient.getVsphereProvider().getDatastoreHostsById(vClient, datastoreId), vClient, vsphereId, DATASTORE,
				datastoreId, queryOptions);
	}

	public JsonNode toResourceByDatastore(VsphereClient vClient, String vsphereId, VsphereDatastoreContainer datastoreContainer,
			BaseQueryOptions queryOptions) {
		// The link id comes from the container's datastore, so for datastore d3 on v1, self is
		// base/v1/datastore/d3/host and up is base/v1/datastore/d3.
		return build(vClient.getVsphereProvider().getDatastoreHostsByDatastoreContainer(vClient, datastoreContainer), vClient,
				vsphereId, DATASTORE, datastoreContainer.getVsphereDatastore().getId(), queryOptions);
	}

	private JsonNode build(List<VsphereHost> hosts, VsphereClient vClient, String vsphereId, String assocObjName, String assocObjId,
			BaseQueryOptions queryOptions) {
		List<HostResource> resources = new ArrayList<HostResource>();
		// An empty list yields an empty collection that still carries its links; a null list
		// throws NullPointerException here.
		for (VsphereHost host : hosts) {
			resources.add(hostResourceAssembler.toResource(host, vsphereId, queryOptions, rbac.toRbacPath(host, vsphereId, vClient)));
		}
		HostsResourceLinks links = new HostsResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, assocObjName, assocObjId, queryOptions);
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class,
				HostsResourceNameMixIn.class);
	}
}
