package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDHardDisk;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class that assembles the Vm disk objects to a json with hateoas
 */
public class VmDisksResourceAssembler {

	/**
	 * Needs Spring injection before toResource is called.
	 */
	@Autowired
	private VcloudProvider vcloudProvider;
	
	/**
	 * VmDiskResourceAssembler object
	 */
	private VmDiskResourceAssembler vmDiskResourceAssembler;

	/**
	 * VmDiskResourceAssembler setter
	 * 
	 * @param vmDiskResourceAssembler
	 *            the vmDiskResourceAssembler to set
	 */
	public void setVmDiskResourceAssembler(
			VmDiskResourceAssembler vmDiskResourceAssembler) {
		this.vmDiskResourceAssembler = vmDiskResourceAssembler;
	}

	/**
	 * Create VmDisksResource
	 * 
	 * @param vcloudClient client used to fetch the disks
	 * @param vcloudId Vcloud Id of the vcloud object
	 * @param vmId Id of the vm whose disks are listed
	 * @return VmDisksResource representation as json with hateoas links
	 */
	public VmDisksResource toResource(VcloudClient vcloudClient,
			String vcloudId, String vmId) {
		// The disks are fetched for the given vm. An empty set gives an empty "disks" array that
		// still carries its links.
		Set<VCDHardDisk> vmDisks = vcloudProvider.getVmDisks(vcloudClient, vmId);

		VmDisksResource vmDisksResource = new VmDisksResource();
		Set<VmDiskResource> vmDiskResources = new HashSet<VmDiskResource>();

		for (VCDHardDisk vmDisk : vmDisks) {
			// setVmDiskResourceAssembler must have been called first. Disk resources that compare
			// equal collapse in the HashSet, and order is not kept.
			vmDiskResources.add(vmDiskResourceAssembler.toResource(vcloudClient, vmDisk, vcloudId,
					vmId));
		}

		vmDisksResource.setVmdisks(vmDiskResources);

		// The collection links depend only on vcloudId and vmId, not on the disks found.
		VmDisksResourceLinks links = new VmDisksResourceLinks();
		links.buildLinks(vcloudId, vmId);
		vmDisksResource.setLinks(links);
		
		return vmDisksResource;
	}
}
