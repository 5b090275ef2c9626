/*
 * Turns one Hyper-V VM object from the provider into a VmResource for the API, copying each field
 * across one by one and attaching navigation links. Timestamp fields are null-checked and passed
 * on as the result of their getTime call, so a missing date becomes null rather than throwing.
 * VmsResourceAssembler calls toResource once per VM when it builds a collection, and the links
 * depend on the host id and VM state passed in here.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVm;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class VmResourceAssembler {

	@Autowired
	private AuthorizationLib authorizationLib;
	
	/**
	 * The hypervId is not read from the VM; the caller supplies it, and it is stored on the
	 * resource and used as the first path segment of every link.
	 */
	public VmResource toResource(HypervClient vClient, HypervVm vm, String hypervId) {
		VmResource resource = new VmResource();

		resource.setHypervId(hypervId);
		resource.setId(vm.getId());
		resource.setName(vm.getName());
		resource.setGuid(vm.getGuid());
		resource.setStatus(vm.getStatus());
		resource.setEnabledState(vm.getEnabledState());
		resource.setCaption(vm.getCaption());
		resource.setDescription(vm.getDescription());
		// Each date-like field follows this pattern: calling getTime on a null value would throw a
		// NullPointerException, so null is kept as null.
		resource.setInstallDate(vm.getInstallDate() == null ? null : vm.getInstallDate().getTime());
		resource.setOperationalStatus(vm.getOperationalStatus());
		resource.setStatusDescriptions(vm.getStatusDescriptions());
		resource.setHealthState(vm.getHealthState());
		resource.setEnabledState(vm.getEnabledState());
		resource.setTimeOfLastStateChange(vm.getTimeOfLastStateChange() == null ? null : vm.getTimeOfLastStateChange().getTime());
		resource.setCreationClassName(vm.getCreationClassName());
		resource.setPrimaryOwnerName(vm.getPrimaryOwnerName());
		resource.setPrimaryOwnerContact(vm.getPrimaryOwnerContact());
		resource.setRoles(vm.getRoles());
		resource.setNameFormat(vm.getNameFormat());
		resource.setOtherIdentifyingInfo(vm.getOtherIdentifyingInfo());
		resource.setIdentifyingDescriptions(vm.getIdentifyingDescriptions());
		resource.setDedicated(vm.getDedicated());
		resource.setOtherDedicatedDescriptions(vm.getOtherDedicatedDescriptions());
		resource.setResetCapability(vm.getResetCapability());
		resource.setPowerManagementCapabilities(vm.getPowerManagementCapabilities());
		resource.setOnTimeInMilliseconds(vm.getOnTimeInMilliseconds());
		resource.setTimeOfLastConfigurationChange(vm.getTimeOfLastConfigurationChange() == null ? null : vm.getTimeOfLastConfigurationChange().getTime());
		resource.setProcessID(vm.getProcessID());
		resource.setInstanceID(vm.getInstanceID());
		resource.setCommunicationStatus(vm.getCommunicationStatus());
		resource.setDetailedStatus(vm.getDetailedStatus());
		resource.setOperatingStatus(vm.getOperatingStatus());
		resource.setPrimaryStatus(vm.getPrimaryStatus());
		resource.setAvailableRequestedStates(vm.getAvailableRequestedStates());
		resource.setTransitioningToState(vm.getTransitioningToState());
		resource.setNumberOfNumaNodes(vm.getNumberOfNumaNodes());
		resource.setReplicationState(vm.getReplicationState());
		resource.setReplicationHealth(vm.getReplicationHealth());
		resource.setReplicationMode(vm.getReplicationMode());
		resource.setFailedOverReplicationType(vm.getFailedOverReplicationType());
		resource.setLastReplicationType(vm.getLastReplicationType());
		resource.setLastApplicationConsistentReplicationTime(vm.getLastApplicationConsistentReplicationTime() == null ? null : vm.getLastApplicationConsistentReplicationTime().getTime());
		resource.setLastReplicationTime(vm.getLastReplicationTime() == null ? null : vm.getLastReplicationTime().getTime());
		resource.setLastSuccessfulBackupTime(vm.getLastSuccessfulBackupTime() == null ? null : vm.getLastSuccessfulBackupTime().getTime());
		resource.setEnhancedSessionModeState(vm.getEnhancedSessionModeState());
		
		
		// The id is read back from the resource after copying, so the links use the same value the
		// resource exposes, and the enabled state decides which power actions the links offer.
		String id = resource.getId();
		VmResourceLinks links = new VmResourceLinks();
		links.buildLinks(hypervId, id, vm.getEnabledState());
		resource.setLinks(links);

		return resource;
	}
}
