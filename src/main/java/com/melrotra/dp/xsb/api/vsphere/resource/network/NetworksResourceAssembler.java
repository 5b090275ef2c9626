/*
 * Builds the JSON collection of networks for a whole vSphere or for the networks under one
 * datacenter, host, cluster or VM. Each public method first builds NetworksResourceLinks for its
 * scope, then fetches the networks from the vSphere provider, or takes a given list, and calls
 * build. build turns each network into a resource through NetworkDetailResourceAssembler and hands
 * the list and links to ResourceUtility with a mix-in for the element name.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.network;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHostContainer;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Turns the networks of a vSphere, or of one of its objects, into a JSON collection under
 * "networks", each with its rbac path and links.
 */
public class NetworksResourceAssembler {

	/**
	 * Scope segments passed to the four-argument buildLinks together with the object's id.
	 */
	private static final String HOST = "host";
	private static final String CLUSTER = "cluster";
	private static final String VM = "vm";

	@Autowired
	private NetworkDetailResourceAssembler networkDetailResourceAssembler;

	public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions) {
		NetworksResourceLinks links = new NetworksResourceLinks(vsphereId, queryOptions);
		// Same three-argument buildLinks as toResourceByDatacenter, with null in place of a
		// datacenter id.
		links.buildLinks(vsphereId, null, queryOptions);
		return build(vClient.getVsphereProvider().getNetworks(vClient), vClient, vsphereId, links, queryOptions);
	}

	public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions, List<VsphereNetwork> networks) {
		NetworksResourceLinks links = new NetworksResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, null, queryOptions);
		// The given list is used as is; no network is fetched here.
		return build(networks, vClient, vsphereId, links, queryOptions);
	}

	public JsonNode toResourceByDatacenter(VsphereClient vClient, String vsphereId, String datacenterId, boolean recursive,
			BaseQueryOptions queryOptions) {
		NetworksResourceLinks links = new NetworksResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, datacenterId, queryOptions);
		// recursive is passed straight to the provider and plays no part in the links.
		return build(vClient.getVsphereProvider().getDatacenterNetworksById(vClient, datacenterId, recursive), vClient, vsphereId,
				links, queryOptions);
	}

	public JsonNode toResourceByHost(VsphereClient vClient, String vsphereId, VsphereHostContainer hostContainer, boolean recursive,
			BaseQueryOptions queryOptions) {
		NetworksResourceLinks links = new NetworksResourceLinks(vsphereId, queryOptions);
		// The link id is taken from the container's host.
		links.buildLinks(vsphereId, HOST, hostContainer.getVsphereHost().getId(), queryOptions);
		return build(vClient.getVsphereProvider().getHostNetworksByHostContainer(vClient, hostContainer, recursive), vClient,
				vsphereId, links, queryOptions);
	}

	public JsonNode toResourceByCluster(VsphereClient vClient, String vsphereId, String clusterId, boolean recursive,
			BaseQueryOptions queryOptions) {
		NetworksResourceLinks links = new NetworksResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, CLUSTER, clusterId, queryOptions);
		return build(vClient.getVsphereProvider().getClusterNetworksById(vClient, clusterId, recursive), vClient, vsphereId, links,
				queryOptions);
	}

	public JsonNode toResourceByVm(VsphereClient vClient, String vsphereId, String vmId, BaseQueryOptions queryOptions) {
		NetworksResourceLinks links = new NetworksResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, VM, vmId, queryOptions);
		// No recursive flag here; the provider is asked by vmId alone.
		return build(vClient.getVsphereProvider().getVmNetworksById(vClient, vmId), vClient, vsphereId, links, queryOptions);
	}

	private JsonNode build(List<VsphereNetwork> networks, VsphereClient vClient, String vsphereId, NetworksResourceLinks links,
			BaseQueryOptions queryOptions) {
		List<NetworkResource> resources = new ArrayList<NetworkResource>();
		for (VsphereNetwork network : networks) {
			// Each network's own id becomes its link id, so each element's self link is
			// base/{vsphereId}/network/{network id}; a null list throws NullPointerException here,
			// and an empty one gives an empty collection that still has its links.
			resources.add(networkDetailResourceAssembler.buildNetworkResource(network, vsphereId, network.getId(), queryOptions, vClient));
		}
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class,
				NetworksResourceNameMixIn.class);
	}
}
