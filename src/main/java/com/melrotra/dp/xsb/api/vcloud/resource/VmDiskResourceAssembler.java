package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.type.VCDHardDisk;
import com.vmware.vcloud.sdk.VcloudClient;

/**
 * Class that translates the Vm disk object to a json with hateoas
 */
public class VmDiskResourceAssembler {

	/**
	 * Create VmDiskResource
	 * 
	 * @param vcdObject
	 *            Hard disk object containing details of a vm disk
	 * @return VmDiskResource representation as json with hateoas links
	 */
	public VmDiskResource toResource(VcloudClient vcloudClient, VCDHardDisk vcdObject, String vcloudId, String vmId) {
		// Builds only from the disk already fetched by the caller. No provider call is made here.
		VmDiskResource vmDiskResource = new VmDiskResource();
		vmDiskResource.setDescription(vcdObject.getDescription());
		// The instance id serves as the disk id and is read back below for the self link.
		vmDiskResource.setDiskId(vcdObject.getInstanceId());
		vmDiskResource.setDiskSize(vcdObject.getDiskSize());
		vmDiskResource.setElementName(vcdObject.getElementName());

		String id = vmDiskResource.getDiskId();

		VmDiskResourceLinks links = new VmDiskResourceLinks();
		// The vmId from the caller keeps every disk in the list under one vm path.
		links.buildLinks(id, vcloudId, vmId);

		vmDiskResource.setLinks(links);
		return vmDiskResource;
	}
}
