package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVm;
import com.vmware.vcloud.sdk.VcloudClient;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class that translates the Vm object to a json with hateoas
 */
public class VmDetailResourceAssembler {

	/**
	 * Needs Spring injection. Without it the provider is null and getVm throws.
	 */
	@Autowired
	private VcloudProvider vcloudProvider;
	
	private static final String URN_VCLOUD = "urn:vcloud:";

	/**
	 * Create VmDetailResource for a single vm
	 * 
	 * @param vcloudClient client used to fetch the vm
	 * @param vcloudId Vcloud Id of the vcloud object
	 * @param vmId Id of the vm to fetch
	 * @return VmDetailResource representation as json with hateoas links
	 */
	public VmDetailResource toResource(VcloudClient vcloudClient, String vcloudId, String vmId) {
		VCDVm vcdObject = vcloudProvider.getVm(vcloudClient, vmId);
		// The vapp id comes from the fetched vm and becomes part of the vm's links.
		String vappId = vcdObject.getVappId();

		VmDetailResource vmDetailResource = new VmDetailResource();
		vmDetailResource.setDeployed(vcdObject.isDeployed());
		vmDetailResource.setDescription(vcdObject.getDescription());
		vmDetailResource.setName(vcdObject.getName());
		vmDetailResource.setStatus(vcdObject.getStatus());
		vmDetailResource.setVmId(vcdObject.getVmId());
		// Network connections and operating system are set only in this detail view.
		// VmResourceAssembler leaves them unset.
		vmDetailResource.setNetworkConnections(vcdObject.getNetworkConnections());
		vmDetailResource.setOperatingSystem(vcdObject.getOperatingSystem());
		
		String id =  vmDetailResource.getVmId();
		// "urn:vcloud:vm:7" becomes "vm/7". A null vm id throws here.
		String uri = id.replace(URN_VCLOUD, "")
				.replace(':', '/');
		
		VmResourceLinks links = new VmResourceLinks();
		// The links need the fetched vapp id, so they are built only after getVm succeeds.
		links.buildLinks(uri, vcloudId, vappId);

		vmDetailResource.setLinks(links);
		return vmDetailResource;
	}
}
