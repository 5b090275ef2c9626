/*
 * Turns node data into NodeResource views in two ways. One starts from a registered Netapp record
 * and adds its RBAC path and links that depend on edit and deregister permissions. The other
 * starts from catalog node info, prefers the stored record's name and host when one exists, and
 * builds catalog links that carry the request parameters. Both resolve the site name through
 * NetappStore, and a missing site is ignored.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.netapp.domain.Netapp;
import com.melrotra.dp.xsb.api.netapp.domain.NetappDoesNotExistException;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRbac;
import com.melrotra.dp.xsb.api.netapp.domain.NetappRegistar;
import com.melrotra.dp.xsb.api.netapp.domain.NetappStore;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSiteDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeResourceAssembler {

	@Autowired
	private NetappStore netappStore;

	@Autowired
	private NetappProviderHelper netappProviderHelper;

	@Autowired
	private NetappRegistar netappRegistar;

	@Autowired
	private NetappRbac rbac;

	/**
	 * Copies the node's identity fields, then adds its RBAC path and its site, if it has one,
	 * before the links are built from those values.
	 */
	public NodeResource toResource(final Netapp netapp) {
		NodeResource resource = new NodeResource();
		String id = netapp.getId();
		resource.setNodeId(id);
		resource.setName(netapp.getName());
		resource.setHostAddress(netapp.getHostAddress());
		resource.setType(netapp.getType());
		resource.setVersion(netapp.getVersion());
		resource.setRbacPath(rbac.getRbacPath(id));
		// When a site id is set but the site does not exist, siteId stays set and siteName stays
		// null, and buildLinks receives both values as they stand.
		if(netapp.getSiteId() != null){
			resource.setSiteId(netapp.getSiteId());
			try {
				resource.setSiteName(netappStore.getSiteName(netapp.getSiteId()));
			} catch (NetappSiteDoesNotExistException e) {
				//ignore;	
			}
		}

		NodeResourceLinks links = new NodeResourceLinks();
		// The two permission checks are passed to buildLinks as booleans for "netapp.edit" and
		// "netapp.deregister".
		links.buildLinks(id, resource.getSiteId(), resource.getSiteName(), rbac.hasPermission(netapp, "netapp.edit"), rbac.hasPermission(netapp, "netapp.deregister"));
		resource.setLinks(links);

		return resource;
	}

	/**
	 * Type and version always come from the node info. Name and host come from the stored Netapp
	 * record when it can be read.
	 */
	public NodeResource toResource(final NetappNodeInfo netappNodeInfo, BaseQueryOptions queryOptions) {
		NodeResource resource = new NodeResource();
		String id = netappNodeInfo.getProviderNodeId();

		try {
			Netapp netapp = netappStore.read(id);
			resource.setName(netapp.getName());
			resource.setHostAddress(netapp.getHostAddress());
		} catch (NetappDoesNotExistException ex) {
			// If no stored record exists for the provider node id, the node info's own name and
			// host are used instead.
			resource.setName(netappNodeInfo.getName());
			resource.setHostAddress(netappNodeInfo.getHost());
		}

		resource.setNodeId(id);
		resource.setType(netappNodeInfo.getType());
		resource.setVersion(netappNodeInfo.getVersion());
		if (netappNodeInfo.getSiteId() != null){
			resource.setSiteId(netappNodeInfo.getSiteId());
			try {
				resource.setSiteName(netappStore.getSiteName(netappNodeInfo.getSiteId()));
			} catch (NetappSiteDoesNotExistException e) {
				//ignore;
			}
		}		
		// The catalog request parameters from the query options are passed into the links.
		String requestParams = netappProviderHelper.getCatalogRelatedRequestParams(queryOptions);

		NodeResourceLinks links = new NodeResourceLinks();
		links.buildCatalogLinks(id, requestParams, resource.getSiteId(), resource.getSiteName());
		resource.setLinks(links);

		return resource;
	}

}
