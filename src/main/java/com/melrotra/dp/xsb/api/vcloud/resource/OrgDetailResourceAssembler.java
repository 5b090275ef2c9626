/*
 * Builds an OrgResource for one organization by fetching it through the VcloudProvider with the
 * caller's client and copying its fields. It then attaches links built from the org id, with the
 * urn:vcloud: prefix stripped and colons turned into slashes.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDAdminOrg;
import com.vmware.vcloud.sdk.VcloudClient;

import org.springframework.beans.factory.annotation.Autowired;

public class OrgDetailResourceAssembler {
	
	@Autowired
	private VcloudProvider vcloudProvider;
	
	public OrgResource toResource(VcloudClient vclient, String vcloudId, String orgId) {

		final OrgResource resource = new OrgResource();
		VCDAdminOrg org = vcloudProvider.getOrg(vclient, orgId);
		resource.setOrgId(org.getOrgId());
		resource.setDescription(org.getDescription());
		resource.setFullname(org.getFullname());
		resource.setName(org.getName());
		resource.setIsEnabled(org.isEnabled());
		resource.setSettings(org.getSettings());
		
		String id = resource.getOrgId();		

		// Example: urn:vcloud:org:abc becomes org/abc.
		String uri = id.replace("urn:vcloud:", "").replace(':', '/');
		OrgResourceLinks links = new OrgResourceLinks();
		links.buildLinks(uri, vcloudId);
		resource.setLinks(links);
		
		return resource;
	}
	
	

}
