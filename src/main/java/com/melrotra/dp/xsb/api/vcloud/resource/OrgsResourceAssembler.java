/*
 * Lists every organization the client can see through the VcloudProvider, maps each one with the
 * injected OrgResourceAssembler, and wraps them in an OrgsResource linked to the vcloud id.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.vcloudprovider.VcloudProvider;
import com.melrotra.dp.xsb.vcloudprovider.type.VCDAdminOrg;
import com.vmware.vcloud.sdk.VcloudClient;

import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class OrgsResourceAssembler {
	
	@Autowired
	private VcloudProvider vcloudProvider;
	
	/**
	 * Set through the setter, not autowired; it must be set before toResource runs.
	 */
	private OrgResourceAssembler orgResourceAssembler;
	
	public void setOrgResourceAssembler(OrgResourceAssembler assembler) {
		this.orgResourceAssembler = assembler;
	}

	public OrgsResource toResource(VcloudClient vclient, String vcloudId) {
		Set<VCDAdminOrg> adminOrgs = vcloudProvider.getOrgs(vclient);
		
		final OrgsResource resource = new OrgsResource();
		// Entries collapse by OrgResource's equals and hashCode, and the provider's order is not
		// kept.
		Set<OrgResource> orgs = new HashSet<OrgResource> ();
		for (VCDAdminOrg org : adminOrgs) {
			orgs.add(orgResourceAssembler.toResource(vclient, org, vcloudId));
		}
		resource.setOrgs(orgs);
		
		OrgsResourceLinks links = new OrgsResourceLinks();
		links.buildLinks(vcloudId);
		resource.setLinks(links);
		
		return resource;
	}
	
	

}
