/*
 * Fetches one vApp by id through the VcloudProvider and copies its fields into a VappResource. Its
 * links are built from three parts: the vApp id with urn:vcloud: removed and colons made slashes,
 * the vcloud id, and the id of the VDC that holds the vApp.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDVapp;
import com.vmware.vcloud.sdk.VcloudClient;

import org.springframework.beans.factory.annotation.Autowired;

public class VappDetailResourceAssembler {
	
	private static final String URN_VCLOUD = "urn:vcloud:";
	
	@Autowired
	private VcloudProvider vcloudProvider;

	public VappResource toResource(VcloudClient vclient, String vcloudId, String vappId) {
		
		VCDVapp vapp = vcloudProvider.getVapp(vclient, vappId);
		
		// The VDC id comes from the vApp itself, since the caller passes only the vApp id.
		String vdcId = vapp.getVdcId();
		
		final VappResource resource = new VappResource();
		resource.setDeployed(vapp.isDeployed());
		resource.setDescription(vapp.getDescription());
		resource.setName(vapp.getName());
		resource.setStatus(vapp.getStatus()	);
		resource.setVappId(vapp.getVappId());
		
		String id = resource.getVappId();		

		String uri = id.replace(URN_VCLOUD, "").replace(':', '/');
		VappResourceLinks links = new VappResourceLinks();
		links.buildLinks(uri, vcloudId, vdcId);
		resource.setLinks(links);
		
		return resource;
	}
}
