package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDHardDisk;
import com.vmware.vcloud.sdk.VcloudClient;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class that assembles the Vm disk object to a json with hateoas
 */
public class VmDiskDetailResourceAssembler {

	/**
	 * Needs Spring injection. Without it getVmDisk fails on a null provider.
	 */
	@Autowired
	private VcloudProvider vcloudProvider;
	
	
	/**
	 * Create Vm Disk Resource for a single disk
	 * 
	 * @param vcloudClient
	 *            client used to fetch the disk
	 * @param vcloudId
	 *            Vcloud Id of the vcloud object
	 * @param vmId
	 *            Id of the vm owning the disk
	 * @param diskId
	 *            Id of the disk to fetch
	 * @return VmDiskResource representation as json with hateoas links
	 */
	public VmDiskResource toResource(VcloudClient vcloudClient, String vcloudId, String vmId, String diskId) {
		// The disk is looked up by both the vm id and the disk id.
		VCDHardDisk vcdObject = vcloudProvider.getVmDisk(vcloudClient, vmId, diskId);

		VmDiskResource vmDiskResource = new VmDiskResource();
		vmDiskResource.setDescription(vcdObject.getDescription());
		// The disk id is the hard disk's instance id, and it becomes the last path segment as is,
		// with no urn stripping.
		vmDiskResource.setDiskId(vcdObject.getInstanceId());
		vmDiskResource.setDiskSize(vcdObject.getDiskSize());
		vmDiskResource.setElementName(vcdObject.getElementName());

		String id = vmDiskResource.getDiskId();
		VmDiskResourceLinks links = new VmDiskResourceLinks();
		// The vmId goes into the link path exactly as the caller passed it.
		links.buildLinks(id, vcloudId, vmId);

		vmDiskResource.setLinks(links);
		return vmDiskResource;
	}
}
