/*
 * Builds the summary VcloudResource from a Vcloud domain object, copying only id and host, and
 * attaches links keyed by the same id the resource carries.
 */
package com.melrotra.dp.xsb.api.vcloud.resource;

import com.melrotra.dp.xsb.api.vcloud.domain.Vcloud;

public class VcloudResourceAssembler {
	
	public VcloudResource toResource(Vcloud vcloud) {
		
		final VcloudResource resource = new VcloudResource();
		
		String vcloudId = vcloud.getId();		
		resource.setVcloudId(vcloudId);	
		resource.setHost(vcloud.getHost());
		
		
		VcloudResourceLinks links = new VcloudResourceLinks();
		links.buildLinks(vcloudId);
		resource.setLinks(links);
		
		return resource;
	}
	
	

}
