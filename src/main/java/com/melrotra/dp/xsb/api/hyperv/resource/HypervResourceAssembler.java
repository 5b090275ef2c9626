/*
 * Builds the summary HypervResource, copying only the id, name, host address and site id. It looks
 * up the site name in HypervStore when a site id exists, then attaches links built from those
 * values. HypervsResourceAssembler uses it for each element of the listing.
 */
package com.melrotra.dp.xsb.api.hyperv.resource;

import com.melrotra.dp.xsb.api.hyperv.domain.Hyperv;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervStore;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervSiteDoesNotExistException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class HypervResourceAssembler {

	@Autowired
	private HypervStore hypervStore;
	@Autowired
	private AuthorizationLib authorizationLib;

	public HypervResource toResource(Hyperv hyperv) {
		HypervResource resource = new HypervResource();
		// populate attributes
		String hypervId = hyperv.getId();
		resource.setId(hypervId);
		resource.setName(hyperv.getName());
		resource.setHostAddress(hyperv.getHostAddress());
		resource.setSiteId(hyperv.getSiteId());
		if(hyperv.getSiteId() != null) {
			resource.setSiteId(hyperv.getSiteId());
			try {
				// A site id missing from the store leaves the site name unset instead of failing
				// the conversion.
				resource.setSiteName(hypervStore.getSiteName(hyperv.getSiteId()));
			} catch(HypervSiteDoesNotExistException e) {
				// site name stays unset
			}
		}
		// populate links
		HypervResourceLinks links = new HypervResourceLinks();
		links.buildLinks(hypervId, resource.getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}

}
