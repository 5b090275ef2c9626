/*
 * Maps an already fetched VCDVapp to a VappResource without calling the provider. Unlike the
 * detail assembler, it takes the VDC id from the caller, and VappsResourceAssembler passes the one
 * it listed by.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.type.VCDVapp;
import com.vmware.vcloud.sdk.VcloudClient;

public class VappResourceAssembler {
	
	private static final String URN_VCLOUD = "urn:vcloud:";
	
	public VappResource toResource(VcloudClient vclient, VCDVapp vapp, String vcloudId, String vdcId) {

		final VappResource resource = new VappResource();
		resource.setDeployed(vapp.isDeployed());
		resource.setDescription(vapp.getDescription());
		resource.setName(vapp.getName());
		resource.setStatus(vapp.getStatus()	);
		resource.setVappId(vapp.getVappId());
		
		String id = resource.getVappId();		

		// Example: urn:vcloud:vapp:x becomes vapp/x.
		String uri = id.replace(URN_VCLOUD, "").replace(':', '/');
		VappResourceLinks links = new VappResourceLinks();
		links.buildLinks(uri, vcloudId, vdcId);
		resource.setLinks(links);
		
		return resource;
	}
	
	

}
