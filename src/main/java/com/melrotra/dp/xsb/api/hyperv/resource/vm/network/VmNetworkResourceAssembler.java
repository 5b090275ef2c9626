/*
 * Maps one Hyper-V network adapter that the caller already holds into its list-entry resource,
 * copying the WMI fields one by one and then attaching links keyed by the adapter's instance ID.
 * No WMI lookup happens here, so a null network throws NullPointerException on the first getter.
 * Its field mapping matches buildVmNetworkResource in VmNetworkDetailResourceAssembler, so list
 * entries and detail views carry the same values.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.network;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervNetwork;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Keeps no per-call state, so one instance can build entries for every adapter in a list.
 */
public class VmNetworkResourceAssembler {

	@Autowired
	private AuthorizationLib authorizationLib;

	/**
	 * Builds the list-entry form of one adapter, and network must be non-null. The instance ID
	 * becomes the link id, as in VmNetworkDetailResourceAssembler, so a list entry's self link
	 * reaches its detail resource.
	 */
	public VmNetworkResource toResource(HypervClient vClient, HypervNetwork network, String hypervId, String vmId) {
		VmNetworkResource resource = new VmNetworkResource();
		resource.setAddress(network.getAddress());
		resource.setAddressOnParent(network.getAddressOnParent());
		resource.setAllocationUnits(network.getAllocationUnits());
		resource.setHypervId(hypervId);
		resource.setAddress(network.getAddress());
		resource.setAddressOnParent(network.getAddressOnParent());
		resource.setAllocationUnits(network.getAllocationUnits());
		resource.setDescription(network.getDescription());
		resource.setInstanceID(network.getInstanceID());
		resource.setLimit(network.getLimit());
		resource.setName(network.getElementName());
		// Overwrites the "Ethernet Port" default even when the network has no caption.
		resource.setCaption(network.getCaption());
		resource.setHypervResourceType(network.getResourceType());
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
		// This is the same value stored as instanceID above, so the link path and the body name
		// the adapter alike.
		String id = network.getInstanceID();
		VmNetworkResourceLinks links = new VmNetworkResourceLinks();
		// With hypervId "h1", a null vmId and instance ID "n1", self and delete become
		// .../h1/network/n1 and up becomes .../h1/network, because the vm segments are dropped.
		links.buildLinks(hypervId, vmId, id);
		resource.setLinks(links);
		return resource;
	}

}
