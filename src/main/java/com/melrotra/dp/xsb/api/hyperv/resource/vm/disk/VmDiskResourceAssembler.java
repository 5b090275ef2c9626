/*
 * Converts an HypervVmDisk record that the caller already holds into a VmDiskResource, with no WMI
 * lookup of its own. toResource copies the resource, RASD, vendor and virtual-disk fields one by
 * one, sets the host id and attaches links built by VmDiskResourceLinks from the host id, VM id
 * and disk id. The mapping is identical to VmDiskDetailResourceAssembler's. It leaves poolID,
 * virtualQuantity, reservation, weight and virtualSystemIdentifiers at their defaults.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVmDisk;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Used to assemble Hyper-V virtual machine disks into HATEOAS resources
 *
 */
public class VmDiskResourceAssembler {

	@Autowired
	private AuthorizationLib authorizationLib;

	/**
	 * A null vmDisk throws NullPointerException at the first getter. vmId is used only for links:
	 * null or empty selects the host-level disk URLs instead of the VM-scoped ones.
	 */
	public VmDiskResource toResource(HypervClient vClient, HypervVmDisk vmDisk, String hypervId, String vmId) {

		VmDiskResource resource = new VmDiskResource();

		// Resource properties
		resource.setId(vmDisk.getId());
		// The ElementName from WMI is exposed as the resource name.
		resource.setName(vmDisk.getElementName());
		resource.setConnection(vmDisk.getConnection());
		resource.setParent(vmDisk.getParent());

		// RASD properties
		resource.setHypervResourceType(vmDisk.getResourceType());
		resource.setResourceSubType(vmDisk.getResourceSubType());
		resource.setAddress(vmDisk.getAddress());
		resource.setAllocationUnits(vmDisk.getAllocationUnits());
		resource.setAutomaticAllocation(vmDisk.isAutomaticAllocation());
		resource.setAutomaticDeallocation(vmDisk.isAutomaticDeallocation());
		resource.setCaption(vmDisk.getCaption());
		resource.setConsumerVisibility(vmDisk.getConsumerVisibility());
		resource.setDescription(vmDisk.getDescription());
		resource.setHostResource(vmDisk.getHostResource());
		resource.setLimit(vmDisk.getLimit());
		resource.setMappingBehavior(vmDisk.getMappingBehavior());
		resource.setOtherResourceType(vmDisk.getOtherResourceType());
		resource.setParent(vmDisk.getParent());
		resource.setVirtualResourceBlockSize(vmDisk.getVirtualResourceBlockSize());
		resource.setVirtualQuantityUnits(vmDisk.getVirtualQuantityUnits());

		// Virtualization management vendor specific properties
		resource.setAddressOnParent(vmDisk.getAddressOnParent());

		// Virtual Disk properties
		resource.setAccess(vmDisk.getAccess());
		resource.setHostResourceBlockSize(vmDisk.getHostResourceBlockSize());
		resource.setHostExtentStartingAddress(vmDisk.getHostExtentStartingAddress());
		resource.setHostExtentName(vmDisk.getHostExtentName());
		resource.setHostExtentNameNamespace(vmDisk.getHostExtentNameNamespace());
		resource.setHostExtentNameFormat(vmDisk.getHostExtentNameFormat());
		resource.setOtherHostExtentNameFormat(vmDisk.getOtherHostExtentNameFormat());
		resource.setOtherHostExtentNameNamespace(vmDisk.getOtherHostExtentNameNamespace());
		// These setters use a lowercase i while the bean getters use an uppercase I; both
		// spellings must be kept when renaming.
		resource.setiOPSLimit(vmDisk.getIOPSLimit());
		resource.setiOPSReservation(vmDisk.getIOPSReservation());
		resource.setiOPSAllocationUnits(vmDisk.getIOPSAllocationUnits());
		resource.setPersistentReservationsSupported(vmDisk.isPersistentReservationsSupported());

		// The host id does not come from the disk record, so it must be passed in by the caller.
		resource.setHypervId(hypervId);

		// Virtual disk links
		String id = vmDisk.getId();
		// The id is taken straight from the bean. For example, hypervId h1, vmId v1 and id d1
		// produce self <base>/h1/vm/v1/disk/d1 and up <base>/h1/vm/v1/disk.
		VmDiskResourceLinks links = new VmDiskResourceLinks();
		links.buildLinks(hypervId, vmId, id);
		resource.setLinks(links);

		return resource;
	}
}
