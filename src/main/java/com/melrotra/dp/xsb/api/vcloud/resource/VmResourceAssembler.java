package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.type.VCDVm;
import com.vmware.vcloud.sdk.VcloudClient;

/**
 * Class that translates the Vm object to a json with hateoas
 */
public class VmResourceAssembler {

	private static final String URN_VCLOUD = "urn:vcloud:";

	/**
	 * Create VmResource
	 * 
	 * @param vm
	 *            Vm object containing details of a vm
	 * @return VmResource representation as json with hateoas links
	 */
	public VmResource toResource(VcloudClient vcloudClient, VCDVm vm, String vcloudId, String vappId) {
		VmResource vmResource = new VmResource();
		vmResource.setDeployed(vm.isDeployed());
		vmResource.setDescription(vm.getDescription());
		vmResource.setName(vm.getName());
		vmResource.setStatus(vm.getStatus());
		// Must be set before getVmId is read below. Network connections and operating system are
		// left unset in this summary form.
		vmResource.setVmId(vm.getVmId());
		
		String id = vmResource.getVmId();

		// "urn:vcloud:vm:7" becomes "vm/7". A null vm id throws here.
		String uri = id.replace(URN_VCLOUD, "").replace(':', '/');

		VmResourceLinks links = new VmResourceLinks();
		// The vappId comes from the caller, so every vm listed under one vapp shares the same
		// parent link.
		links.buildLinks(uri, vcloudId, vappId);

		vmResource.setLinks(links);
		return vmResource;
	}
}
