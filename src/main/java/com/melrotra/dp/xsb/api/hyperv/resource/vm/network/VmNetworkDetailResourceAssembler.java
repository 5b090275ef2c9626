/*
 * Builds the detail resource for one network adapter of a VM. toResource fetches the adapter by
 * vmId and vmNetworkId from WmiProvider and hands it to buildVmNetworkResource. That method copies
 * the adapter's properties onto a VmNetworkDetailResource, sets the hypervId and attaches links
 * built from the adapter's InstanceID. buildVmNetworkResource is public and needs no client, so it
 * can also convert an adapter that was already fetched.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.network;

import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervNetwork;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class VmNetworkDetailResourceAssembler {

	@Autowired
	private WmiProvider wmiProvider;
	@Autowired
	private AuthorizationLib authorizationLib;

	@SuppressWarnings({ "unused" })
	public VmNetworkDetailResource toResource(HypervClient vClient, String hypervId, String vmId, String vmNetworkId) {
		// A null adapter is not checked here, and buildVmNetworkResource then throws
		// NullPointerException on its first getter call.
		HypervNetwork vmNetwork = wmiProvider.getVmNetworkInfo(vClient, vmId, vmNetworkId);
		return buildVmNetworkResource(vmNetwork, hypervId, vmId);

	}

	/**
	 * otherResourceType, connection and desiredVLANEndpointMode are never set on this path, so
	 * they stay null, null and 0.
	 */
	public VmNetworkDetailResource buildVmNetworkResource(HypervNetwork network, String hypervId, String vmId) {
		VmNetworkDetailResource resource = new VmNetworkDetailResource();
		resource.setAddress(network.getAddress());
		resource.setAddressOnParent(network.getAddressOnParent());
		resource.setAllocationUnits(network.getAllocationUnits());
		resource.setDescription(network.getDescription());
		resource.setInstanceID(network.getInstanceID());
		// The provider's resource type goes into hypervResourceType, because the resource's own
		// resourceType is fixed to "network".
		resource.setHypervResourceType(network.getResourceType());
		resource.setLimit(network.getLimit());
		resource.setName(network.getElementName());
		// This call runs even when the provider value is null, so the resource's "Ethernet Port"
		// default is replaced by null. virtualQuantityUnits below behaves the same way with its
		// default "count".
		resource.setCaption(network.getCaption());
		resource.setResourceSubType(network.getResourceSubType());
		resource.setVirtualSystemIdentifiers(network.getVirtualSystemIdentifiers());
		resource.setStaticMacAddress(network.isStaticMacAddress());
		resource.setOtherEndpointMode(network.getOtherEndpointMode());
		resource.setPoolID(network.getPoolID());
		resource.setAutomaticAllocation(network.isAutomaticAllocation());
		resource.setAutomaticDeallocation(network.isAutomaticDeallocation());
		resource.setClusterMonitored(network.isClusterMonitored());
		resource.setConsumerVisibility(network.getConsumerVisibility());
		resource.setMappingBehavior(network.getMappingBehavior());
		resource.setReservation(network.getReservation());
		resource.setHostResource(network.getHostResource());
		resource.setVirtualQuantity(network.getVirtualQuantity());
		resource.setVirtualQuantityUnits(network.getVirtualQuantityUnits());
		resource.setWeight(network.getWeight());
		resource.setParent(network.getParent());
		resource.setHypervId(hypervId);
		// The InstanceID copied above also becomes the adapter id in the self and delete link
		// paths.
		String id = network.getInstanceID();
		VmNetworkResourceLinks links = new VmNetworkResourceLinks();
		links.buildLinks(hypervId, vmId, id);
		resource.setLinks(links);
		return resource;

	}

}
