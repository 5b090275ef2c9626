/*
 * Builds the NetworkDetailResource for one network: it makes the resource from the domain object,
 * adds the vsphere id and rbac path, then builds and attaches its links. NetworksResourceAssembler
 * also calls buildNetworkResource for each element of its collections.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.network;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Builds the view of one network, with its rbac path and links.
 */
public class NetworkDetailResourceAssembler {

	@Autowired
	private VsphereRbac rbac;

	public NetworkDetailResource toResource(VsphereClient vClient, String vsphereId, String networkId, BaseQueryOptions queryOptions) {
		// Looks the network up by id through the vSphere provider, then delegates; the same
		// networkId also becomes the link id.
		return toResource(vClient, vsphereId, networkId, queryOptions, vClient.getVsphereProvider().getNetworkById(vClient, networkId));
	}

	public NetworkDetailResource toResource(VsphereClient vClient, String vsphereId, String networkId, BaseQueryOptions queryOptions,
			VsphereNetwork network) {
		return buildNetworkResource(network, vsphereId, networkId, queryOptions, vClient);
	}

	/** The id of the links is the one given (a network id, or a version id for a catalog version). */
	public NetworkDetailResource buildNetworkResource(VsphereNetwork network, String vsphereId, String id, BaseQueryOptions queryOptions,
			VsphereClient vClient) {
		NetworkDetailResource resource = ResourceUtility.buildResourceFromDomainObject(network, NetworkDetailResource.class);
		resource.setVsphereId(vsphereId);
		resource.setRbacPath(rbac.toRbacPath(network, vClient));
		NetworkResourceLinks links = new NetworkResourceLinks(vsphereId, queryOptions);
		// The datacenter link uses the network's own datacenterId, not a parameter; if that is
		// null, no datacenter link is set.
		links.buildLinks(vsphereId, network.getDatacenterId(), id, queryOptions);
		resource.setLinks(links);
		return resource;
	}
}
