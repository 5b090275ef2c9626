/*
 * Converts a Netapp domain object into a NodeDetailResource with links. It copies the fields,
 * resolves the RBAC path and site name, and builds links whose edit and deregister entries depend
 * on the caller's permissions. toLimitedResource reuses the full build and then clears the
 * comment, version and properties.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.domain.NetappStore;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSiteDoesNotExistException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeDetailResourceAssembler {

    @Autowired
    private NetappStore netappStore;
    
    @Autowired
    private NetappRegistar netappRegistar;
    
    @Autowired
    private NetappRbac rbac;
    
    public NodeDetailResourceAssembler() {
    }
    
    /**
     * Builds the full resource first, so all lookups and permission checks still run, and then
     * sets comment, version and properties to null.
     */
    public NodeDetailResource toLimitedResource(Netapp netapp) {
        NodeDetailResource resource = toResource(netapp);
        resource.setComment(null);
        resource.setVersion(null);
        resource.setProperties(null);
        return resource;
    }

    public NodeDetailResource toResource(Netapp netapp) {

	NodeDetailResource resource = new NodeDetailResource();

	String netappId = netapp.getId();

	resource.setNodeId(netappId);
	resource.setName(netapp.getName());
	resource.setHostAddress(netapp.getHostAddress());
	resource.setType(netapp.getType());
	resource.setRbacPath(rbac.getRbacPath(netappId));
	resource.setComment(netapp.getComment());
	resource.setPortNumber(netapp.getPortNumber());
	resource.setProperties(netapp.getProperties());
	resource.setSslConnection(netapp.getSslConnection());
	resource.setUser(netapp.getUser());
	resource.setUniqueId(netapp.getUniqueId());
	resource.setVersion(netapp.getVersion());

	// The site name is looked up only when a site id exists. If the lookup throws
	// NetappSiteDoesNotExistException, the site id stays set and the site name stays unset.
	if (netapp.getSiteId() != null) {
	    resource.setSiteId(netapp.getSiteId());
	    try {
	        String siteName = netappStore.getSiteName(netapp.getSiteId());
	        resource.setSiteName(siteName);
	    } catch (NetappSiteDoesNotExistException e) {
	    }
	}

	NodeResourceLinks links = new NodeResourceLinks();

	// This passes the site id and name already stored on the resource, so a missing site name
	// reaches the links as null. Each permission is checked once per build.
	links.buildLinks(netappId, resource.getSiteId(), resource.getSiteName(), rbac.hasPermission(netapp, "netapp.edit"), rbac.hasPermission(netapp, "netapp.deregister"));
	resource.setLinks(links);
    return resource;
    }
}
