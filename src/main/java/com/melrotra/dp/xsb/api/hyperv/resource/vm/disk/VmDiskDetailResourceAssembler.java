/*
 * Fetches one virtual disk of a Hyper-V VM through the WMI provider and copies it into a new
 * VmDiskDetailResource. toResource queries the disk by client, VM id and disk id.
 * buildVmDiskResource then maps the resource, RASD, vendor and virtual-disk properties field by
 * field, stamps the host id and attaches links built from the host id, VM id and the copied disk
 * id. The mapping matches VmDiskResourceAssembler. poolID, virtualQuantity, reservation, weight
 * and virtualSystemIdentifiers are never set here, so they keep their Java defaults.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVmDisk;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Used to assemble a HATEOS resource bean from the HypervVmDisk bean
 *
 */
public class VmDiskDetailResourceAssembler {

	@Autowired
	private WmiProvider wmiProvider;

	@Autowired
	private AuthorizationLib authorizationLib;

	/**
	 * Each call runs a fresh WMI lookup. If getVmDiskInfo returns null, buildVmDiskResource throws
	 * NullPointerException at the first getter.
	 */
	public VmDiskDetailResource toResource(HypervClient vClient, String hypervId, String vmId, String vmDiskId) {

		// Create HypervVmDisk record with detail info for a single HyperV VM Virtual Disk and convert to HATEOS resource
		HypervVmDisk vmDisk = wmiProvider.getVmDiskInfo(vClient, vmId, vmDiskId);

		return buildVmDiskResource(vmDisk, hypervId, vmId);
	}

	private VmDiskDetailResource buildVmDiskResource(HypervVmDisk vmDisk, String hypervId, String vmId) {

		VmDiskDetailResource resource = new VmDiskDetailResource();

		// Resource properties
		resource.setId(vmDisk.getId());
		// The disk's ElementName becomes the resource name. The resource's own resourceType stays
		// the constant "disk", so the WMI resource type goes into hypervResourceType instead.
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
		// The resource setters are spelled with a lowercase i (setiOPSLimit), while the bean
		// getters use getIOPSLimit. Keep both spellings when renaming, because the getter and
		// setter names decide the exposed property names.
		resource.setiOPSLimit(vmDisk.getIOPSLimit());
		resource.setiOPSReservation(vmDisk.getIOPSReservation());
		resource.setiOPSAllocationUnits(vmDisk.getIOPSAllocationUnits());
		resource.setPersistentReservationsSupported(vmDisk.isPersistentReservationsSupported());

		// The host id is not part of the WMI record; it comes from the caller and is reused for
		// the links.
		resource.setHypervId(hypervId);

		// Virtual disk links
		String id = resource.getId();
		// The id read back from the resource equals vmDisk.getId(). Passing vmId lets
		// VmDiskResourceLinks pick VM-scoped URLs, for example <base>/h1/vm/v1/disk/d1 for
		// hypervId h1, vmId v1 and disk id d1.
		VmDiskResourceLinks links = new VmDiskResourceLinks();
		links.buildLinks(hypervId, vmId, id);
		resource.setLinks(links);

		return resource;
	}
}
