/*
 * Converts a Hyperv domain object into a HypervDetailResource by copying its connection fields,
 * looking up the site name through the injected HypervStore when a site id is present, and
 * attaching links. The links are built last because they read the site id and site name back from
 * the finished resource.
 */
package com.melrotra.dp.xsb.api.hyperv.resource;

import com.melrotra.dp.xsb.api.hyperv.domain.Hyperv;
import com.melrotra.dp.xsb.api.hyperv.domain.HypervStore;
import com.melrotra.dp.xsb.hypervprovider.exception.HypervSiteDoesNotExistException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class HypervDetailResourceAssembler {

    @Autowired
    private HypervStore hypervStore;
    @Autowired
	private AuthorizationLib authorizationLib;

    public HypervDetailResource toResource(Hyperv hyperv) {
        HypervDetailResource resource = new HypervDetailResource();
        // populate attributes
        String hypervId = hyperv.getId();
        resource.setId(hypervId);
        resource.setName(hyperv.getName());
        resource.setHostAddress(hyperv.getHostAddress());
        resource.setComment(hyperv.getComment());
        resource.setPortNumber(hyperv.getPortNumber());
        resource.setSslConnection(hyperv.getSslConnection());
        resource.setUsername(hyperv.getUsername());
        resource.setAuthScheme(hyperv.getAuthScheme());
        resource.setVersion(hyperv.getVersion());
        // Without a site id, neither site id nor site name is set, and both reach buildLinks
        // unset.
        if(hyperv.getSiteId() != null) {
        	resource.setSiteId(hyperv.getSiteId());
        	try {
        		// If the store does not know the site id, it throws
        		// HypervSiteDoesNotExistException. That exception is swallowed, so the resource is
        		// still returned with its site id but no site name.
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
