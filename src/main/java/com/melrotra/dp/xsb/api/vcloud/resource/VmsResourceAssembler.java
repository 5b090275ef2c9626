package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVm;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Utility class for building Vm Resources
 * 
 * 
 */
public class VmsResourceAssembler {

	/**
	 * Only this field is autowired. vmResourceAssembler must be set through its setter before
	 * toResource, or the loop throws for any non-empty VM set.
	 */
	@Autowired
	private VcloudProvider vcloudProvider;

	private VmResourceAssembler vmResourceAssembler;

	/**
	 * Set Vm Assembler
	 * @param vmResourceAssembler assembler
	 */
	public void setVmResourceAssembler(VmResourceAssembler vmResourceAssembler) {
		this.vmResourceAssembler = vmResourceAssembler;
	}

	/**
	 * Build set of VM resources 
	 * @param vclient vCloud Client
	 * @param vcloudId vCloud ID
	 * @param vappId ID of vApp
	 * @return set of VM Resources
	 */
	public VmsResource toResource(VcloudClient vclient, String vcloudId,
			String vappId) {

		Set<VCDVm> vms;
		vms = vcloudProvider.getVms(vclient, vappId);

		VmsResource resource = new VmsResource();
		Set<VmResource> vmResources = new HashSet<VmResource>();
		// An empty VM set still yields a resource with links. VM resources that are equal by
		// equals collapse into one set entry.
		for (VCDVm v : vms) {
			vmResources.add(vmResourceAssembler.toResource(vclient, v,
					vcloudId, vappId));
		}

		resource.setVms(vmResources);
		VmsResourceLinks links = new VmsResourceLinks();

		links.buildLinks(vcloudId, vappId);

		resource.setLinks(links);

		return resource;
	}
}
