/*
 * Maps an already fetched VCDAdminOrg to an OrgResource without calling the provider, and links it
 * under the given vcloud id; OrgsResourceAssembler uses it for each org in a listing.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.type.VCDAdminOrg;
import com.vmware.vcloud.sdk.VcloudClient;

/**
 * OrgResourceAssembler
 *  
 */
public class OrgResourceAssembler {
	
	private static final String URN_VCLOUD = "urn:vcloud:";
	
	public OrgResource toResource(VcloudClient vclient, VCDAdminOrg org, String vcloudId) {

		final OrgResource resource = new OrgResource();
		resource.setOrgId(org.getOrgId());
		resource.setDescription(org.getDescription());
		resource.setFullname(org.getFullname());
		resource.setName(org.getName());
		resource.setIsEnabled(org.isEnabled());
		resource.setSettings(org.getSettings());
		
		String id = resource.getOrgId();		

		// A null org id throws NullPointerException here; the prefix is removed before the colons
		// become slashes.
		String uri = id.replace(URN_VCLOUD, "").replace(':', '/');
		OrgResourceLinks links = new OrgResourceLinks();
		links.buildLinks(uri, vcloudId);
		resource.setLinks(links);
		
		return resource;
	}
}
