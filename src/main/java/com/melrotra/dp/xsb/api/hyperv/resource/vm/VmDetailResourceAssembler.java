/*
 * Builds the detail view of one Hyper-V VM. toResource fetches the VM through the WMI provider,
 * and buildVmResource copies its properties onto a VmDetailResource one setter at a time.
 * Date-valued properties go through getTime() only when present, so a missing date stays null in
 * the output. Finally the links are built from the host id, the VM's own id and its enabled state,
 * and attached to the resource.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm;

import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVm;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class VmDetailResourceAssembler {

    @Autowired
    private WmiProvider wmiProvider;
    @Autowired
    private AuthorizationLib authorizationLib;

    /**
     * The provider must return a VM, because the builder dereferences it on its first property
     * copy; a null result would end in a NullPointerException.
     */
    public VmDetailResource toResource(HypervClient vClient, String vmId, String hypervId) {
        HypervVm vm = wmiProvider.getVm(vClient, vmId);

        return buildVmResource(vm, vmId, hypervId);
    }

    private VmDetailResource buildVmResource(HypervVm vm, String vmId, String hypervId) {
        VmDetailResource resource = new VmDetailResource();
        // The host id comes from the caller, not from the VM object, so the resource records which
        // host it was requested through.
        resource.setHypervId(hypervId);

        resource.setId(vm.getId());
        resource.setName(vm.getName());
        resource.setGuid(vm.getGuid());

        resource.setStatus(vm.getStatus());
        resource.setEnabledState(vm.getEnabledState());
        resource.setDescription(vm.getDescription());
        // Each timestamp follows the same pattern: a null source date yields null, otherwise
        // getTime() is stored, so an absent install date is never an error.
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


        // The replication and backup fields use the same null-guarded timestamp conversion as the
        // general state fields above.
        resource.setReplicationState(vm.getReplicationState());
        resource.setReplicationHealth(vm.getReplicationHealth());
        resource.setReplicationMode(vm.getReplicationMode());
        resource.setFailedOverReplicationType(vm.getFailedOverReplicationType());
        resource.setLastReplicationType(vm.getLastReplicationType());
        resource.setLastApplicationConsistentReplicationTime(vm.getLastApplicationConsistentReplicationTime() == null ? null : vm.getLastApplicationConsistentReplicationTime().getTime());
        resource.setLastReplicationTime(vm.getLastReplicationTime() == null ? null : vm.getLastReplicationTime().getTime());
        resource.setLastSuccessfulBackupTime(vm.getLastSuccessfulBackupTime() == null ? null : vm.getLastSuccessfulBackupTime().getTime());

        resource.setEnhancedSessionModeState(vm.getEnhancedSessionModeState());

        // The links use the id the VM object reports, copied onto the resource above, not the vmId
        // argument the caller passed in.
        String id = resource.getId();

        // The enabled state is handed to the link builder together with both ids, so the links are
        // built only after every property has been copied.
        VmResourceLinks links = new VmResourceLinks();
        links.buildLinks(hypervId, id, vm.getEnabledState());
        resource.setLinks(links);

        return resource;
    }
}
