/*
 * Copies a Vcloud domain object's connection fields, including password and ssl flag, into a
 * VcloudDetailResource, and attaches the same VcloudResourceLinks that the summary resource gets,
 * keyed by its id.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.vcloud.domain.Vcloud;

public class VcloudDetailResourceAssembler {
	
	public VcloudDetailResource toResource(Vcloud vcloudDetail) {
		
		final VcloudDetailResource resource = new VcloudDetailResource();
		resource.setHost(vcloudDetail.getHost());
		resource.setOrganization(vcloudDetail.getOrganization());
		resource.setPassword(vcloudDetail.getPassword());
		resource.setSsl(vcloudDetail.isSsl());
		resource.setUsername(vcloudDetail.getUsername());
		resource.setVcloudId(vcloudDetail.getId());
		
		String vcloudId = vcloudDetail.getId();		

		VcloudResourceLinks links = new VcloudResourceLinks();
		links.buildLinks(vcloudId);
		resource.setLinks(links);
		
		return resource;
	}
}
