/*
 * Builds a node's vserver collection resource in three modes: live listing, catalog listing, and
 * object-version listing. The live and catalog modes funnel into one private method. It converts
 * each vserver with NodeVserverResourceAssembler and chooses collection links by the useCatalog
 * flag. The version mode has its own loop, using the element assembler's catalog-version
 * conversion and NodeObjectVersionDetailResourceLinks with "?time=0". Every mode wraps the list
 * through ResourceUtility with NetappController as the controller class.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeVserversResourceAssembler {
	@Autowired
	private NetappQuery netappQuery;
	
	@Autowired
	private NodeVserverResourceAssembler nodeVserverResourceAssembler;
	
	@Autowired
	private NetappProviderHelper netappProviderHelper;

	/**
	 * Forwards with the vserver array and the options swapped into the order of the public
	 * three-argument overload.
	 */
	public NodeVserversResource toResource(
			String netappId, 
			BaseQueryOptions queryOptions,
			NetappVserver[] vservers) {
		return toResource(netappId, vservers, queryOptions);
	}	
	
	/**
	 * Fetches the node's vservers through NetappQuery before converting. The other overloads
	 * expect the caller to supply the array.
	 */
	public NodeVserversResource toResource(String netappId, BaseQueryOptions queryOptions)
	{
		NetappVserver[] vservers = netappQuery.getVservers(netappId);
		return toResource(netappId, vservers, queryOptions);
	}
	
	public NodeVserversResource toResource(String netappId, NetappVserver[] vservers, BaseQueryOptions queryOptions)
	{
		// Live mode passes null request parameters and a false catalog flag, so the collection
		// gets buildLinks and no query suffix.
		return toResource(netappId, vservers, queryOptions, null, false);
	}
	
	public NodeVserversResource toCatalogResource(String netappId, NetappVserver[] vservers, BaseQueryOptions queryOptions)
	{
		// Catalog mode takes the request parameters from NetappProviderHelper once and hands the
		// same string to every element and to the collection links.
		return toResource(netappId, vservers, queryOptions, netappProviderHelper.getCatalogRelatedRequestParams(queryOptions), true);
	}

	/**
	 * The node and vserver-collection builders are made once and shared by every element
	 * conversion, so each element only appends its own UUID.
	 */
	private NodeVserversResource toResource(
			String netappId,
			NetappVserver[] vservers,
			BaseQueryOptions queryOptions,
			String requestParams, 
			boolean useCatalog) {

		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(netappId);
		WebMvcLinkBuilder vserverLink = netappIdLink.slash("vserver");

		List<NodeVserverResource> resources = new ArrayList<>();
		for (NetappVserver vserver : vservers) {
			resources.add(nodeVserverResourceAssembler.toResource(netappId, netappIdLink, vserverLink, vserver, requestParams, useCatalog, false));
		}
		
		NodeVserversResourceLinks links = new NodeVserversResourceLinks();
		// Catalog collection links carry requestParams and have no create link, while live links
		// include create.
		if (useCatalog)
		{
			links.buildCatalogLinks(netappId, requestParams);
		}
		else
			links.buildLinks(netappId);

		NodeVserversResource resource = new NodeVserversResource();
		resource.setVservers(ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				NetappController.class));

		return resource;
	}

	/**
	 * Object-version listing. The collection links come from the object-version link class and
	 * each element from the catalog-version conversion, with no useCatalog branch.
	 */
	public NodeVserversResource toResource(
			String netappId, 
			String versionId,
			String objType,
			NetappVserver[] vserverVersions,
			BaseQueryOptions queryOptions) {
		
		// Fixed parameters used for both the collection links and every element, independent of
		// queryOptions.
		String requestParams = "?time=0";
		
		NodeObjectVersionDetailResourceLinks links = new NodeObjectVersionDetailResourceLinks();
		links.buildLinks(netappId, versionId, objType, requestParams);
		
		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(netappId);
		WebMvcLinkBuilder vserverLink = netappIdLink.slash("vserver");

		List<NodeVserverResource> resources = new ArrayList<>();
		for (NetappVserver vserverVersion : vserverVersions) {
			resources.add(nodeVserverResourceAssembler.toCatalogVersionResource(netappId, netappIdLink, vserverLink, vserverVersion,
					requestParams));
		}

		NodeVserversResource resource = new NodeVserversResource();
		resource.setVservers(ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				NetappController.class));

		return resource;
	}
	
}
