/*
 * Assembles a collection resource from an array of VersionCopySite values by converting each one
 * with NodeVersionCopySiteResourceAssembler and handing the list, links and query options to
 * ResourceUtility. Collection links are built against NetappCatalogController. One overload
 * produces plain site entries. The other passes associateLinks, a RestClient and a session id
 * through to each site so that the site's missing associated resources are looked up.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappCatalogController;
import com.melrotra.dp.xsb.netappprovider.type.NetappAssociatedArgs;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopySite;
import com.melrotra.dp.xsb.restclient.RestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVersionCopySitesResourceAssembler {

	/**
	 * Per-site conversion is delegated here, so both overloads produce the same element shape as
	 * single-site responses.
	 */
	@Autowired
	private NodeVersionCopySiteResourceAssembler versionCopyResourceAssembler;


	public NodeVersionCopySitesResource toResource(VersionCopySite[] versionSites, BaseResourceLinks links, BaseQueryOptions queryOptions) {
		NodeVersionCopySitesResource versionCopySiteResource = new NodeVersionCopySitesResource();
		List<NodeVersionCopySiteResource> elements = new ArrayList<NodeVersionCopySiteResource>();

		// Element order follows the input array; a null array throws on iteration, while an empty
		// one yields an empty collection.
		for (VersionCopySite site : versionSites) {
			elements.add(versionCopyResourceAssembler.toResource(site));
		}
		// Collection-level links, paging and query options are applied by ResourceUtility, not by
		// this class.
		versionCopySiteResource.setSites(ResourceUtility.buildCollectionResource(elements, links, queryOptions, NetappCatalogController.class));
		return versionCopySiteResource;
	}

	/**
	 * Each site triggers its own remote name lookups, so the total number of calls grows with the
	 * number of sites times the number of missing keys.
	 */
	public NodeVersionCopySitesResource toResource(VersionCopySite[] versionSites, BaseResourceLinks links, BaseQueryOptions queryOptions, Map<NetappAssociatedArgs, String> associateLinks, RestClient restClient, String sessionID) {
		NodeVersionCopySitesResource versionCopySiteResource = new NodeVersionCopySitesResource();
		List<NodeVersionCopySiteResource> elements = new ArrayList<NodeVersionCopySiteResource>();

		for (VersionCopySite site : versionSites) {
			elements.add(versionCopyResourceAssembler.toResource(site, associateLinks, restClient, sessionID));
		}
		versionCopySiteResource.setSites(ResourceUtility.buildCollectionResource(elements, links, queryOptions, NetappCatalogController.class));
		return versionCopySiteResource;
	}

}
