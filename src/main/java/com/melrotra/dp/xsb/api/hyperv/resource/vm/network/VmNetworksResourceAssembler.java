/*
 * Turns the network adapters of one VM into a JSON collection document. toResource fetches the
 * adapters from WmiProvider, and buildVmNetworksResource converts each non-null one through
 * VmNetworkResourceAssembler. It then builds the collection links and paging links, using the
 * count of converted items. toResource serializes the result with a mapper whose mixin renames the
 * element list.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.network;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervNetwork;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class VmNetworksResourceAssembler {
	@Autowired
	private WmiProvider wmiProvider;
	@Autowired
	private VmNetworkResourceAssembler vmNetworkResourceAssembler;
	@Autowired
	private AuthorizationLib authorizationLib;

	@SuppressWarnings({ "unused" })
	public String toResource(HypervClient vClient, String hypervId, String vmId, BaseQueryOptions queryOptions) {
		List<HypervNetwork> vmNetworks = null;
		// A null list is not handled here, and iterating it in buildVmNetworksResource throws
		// NullPointerException.
		vmNetworks = wmiProvider.getAllVmNetwork(vClient, vmId);
		CollectionResource<VmNetworkResource> resource = buildVmNetworksResource(vClient, vmNetworks, hypervId, vmId,
				queryOptions);
		// A new ObjectMapper for each call means VmNetworksResourceNameMixin applies only to this
		// serialization and to no shared mapper.
		ObjectMapper json = new ObjectMapper();
		json.addMixInAnnotations(CollectionResource.class, VmNetworksResourceNameMixin.class);
		return HypervUtil.jsonToString(json, resource);

	}

	private CollectionResource<VmNetworkResource> buildVmNetworksResource(HypervClient vClient,
			List<HypervNetwork> vmNetworks, String hypervId, String vmId, BaseQueryOptions queryOptions) {
		List<VmNetworkResource> resources = new ArrayList<VmNetworkResource>();
		for (HypervNetwork vmNetwork : vmNetworks) {
			// Null entries are dropped before counting, so four adapters with one null give three
			// elements and a total of 3.
			if (vmNetwork == null)
				continue;
			resources.add(vmNetworkResourceAssembler.toResource(vClient, vmNetwork, hypervId, vmId));

		}

		VmNetworksResourceLinks links = new VmNetworksResourceLinks();
		links.buildLinks(hypervId, vmId);
		// Paging links are added to links before buildCollectionResource receives them, with the
		// converted count as the total.
		ResourceUtility.addPageLinksWithTotal(links, HypervController.class, resources.size(), queryOptions);
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervController.class);
	}

}
