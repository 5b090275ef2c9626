/*
 * Turns an array of vserver versions into a collection resource. The detail assembler converts
 * each element into a version resource, then ResourceUtility wraps the list with collection links
 * and the query options. The two public entry points differ only in link set and request
 * parameters. A vserver's version list uses NodeVserverVersionsResourceLinks with parameters
 * derived from the query options. An object-version view uses NodeObjectVersionDetailResourceLinks
 * with the fixed "?time=0".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeVserverVersionsResourceAssembler {
	
	@Autowired
	private NodeVserverDetailResourceAssembler nodeVserverDetailResourceAssembler;
	
	@Autowired
	private NetappProviderHelper netappProviderHelper;

	/**
	 * Shared by both entry points. It builds the node and vserver-collection builders once and
	 * passes them to every element, so per-element link building only appends that element's UUID.
	 * Element order follows the input array, and an empty array gives ResourceUtility an empty
	 * list.
	 */
	private NodeVserverVersionsResource toResource(
			String netappId, 
			NetappVserver[] vserverVersions, 
			BaseQueryOptions queryOptions,
			String requestParams,
			BaseResourceLinks links) {
		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(netappId);
		WebMvcLinkBuilder vserverLink = netappIdLink.slash("vserver");

		List<NodeVserverDetailResource> resources = new ArrayList<>();
		for (NetappVserver vserverVersion : vserverVersions) {
			resources.add(nodeVserverDetailResourceAssembler.toCatalogVersionResource(netappId, netappIdLink, vserverLink, vserverVersion,
					requestParams));
		}

		NodeVserverVersionsResource resource = new NodeVserverVersionsResource();
		resource.setVersions(ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				NetappController.class));

		return resource;
	}
	
	public NodeVserverVersionsResource toResource(
			String netappId, 
			String vserverId, 
			NetappVserver[] vserverVersions, 
			BaseQueryOptions queryOptions) {
		
		// Derived once from the query options and reused for both the collection links and every
		// element, so all links carry the same catalog query.
		String requestParams = netappProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		
		NodeVserverVersionsResourceLinks links = new NodeVserverVersionsResourceLinks();
		links.buildLinks(netappId, vserverId, requestParams);
		
		return toResource(netappId, vserverVersions, queryOptions, requestParams, links);
	}

	public NodeVserverVersionsResource toResource(
			String netappId, 
			String versionId, 
			String objType,
			NetappVserver[] vserverVersions,
			BaseQueryOptions queryOptions) {
		
		// Fixed rather than derived from queryOptions. The same literal is used by the
		// object-version path in NodeVserversResourceAssembler.
		String requestParams = "?time=0";
		
		NodeObjectVersionDetailResourceLinks links = new NodeObjectVersionDetailResourceLinks();
		links.buildLinks(netappId, versionId, objType, requestParams);
		
		return toResource(netappId, vserverVersions, queryOptions, requestParams, links);
	}
	
}
