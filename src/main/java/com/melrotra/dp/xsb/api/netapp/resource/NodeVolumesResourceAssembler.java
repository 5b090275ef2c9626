/*
 * Turns arrays of NetappVolume or NetappVolumeCatalog into a NodeVolumesResource collection that
 * carries HATEOAS links. Each public entry point either fetches volumes through NetappQuery or
 * takes them from the caller. It then converts each volume with NodeVolumeDetailResourceAssembler
 * and builds a matching links object. Items, links and query options go to
 * ResourceUtility.buildCollectionResource with NetappController as the link base. The
 * collaborators are injected by Spring, so an instance created with new would have null fields and
 * fail on first use.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCatalog;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Assembles the volume collection resource for a whole netapp, a vserver, an aggregate, the
 * catalog or a catalog version. Each volume goes through NodeVolumeDetailResourceAssembler, and all
 * paths except the version one finish in the private toResource below.
 */
@Component
public class NodeVolumesResourceAssembler
{

	@Autowired
	private NetappQuery netappQuery;
	@Autowired
	private NodeVolumeDetailResourceAssembler nodeVolumeDetailResourceAssembler;
	@Autowired
	private NetappProviderHelper netappProviderHelper;
	
	/**
	 * Lists the volumes of one vserver, fetched through NetappQuery. The links are built with the
	 * vserverId, so the self and up links point under that vserver.
	 */
	public NodeVolumesResource toResourceByVserverId(String netappId, String vserverId, BaseQueryOptions queryOptions)
	{
		NetappVolume[] volumes = netappQuery.getVolumesByVserverId(netappId, vserverId);
		NodeVolumesResourceLinks links = new NodeVolumesResourceLinks();
		links.buildLinks(netappId, vserverId);
		return toResourceByVserverId(netappId, vserverId, volumes, queryOptions, links);
	}

	/**
	 * Converts each volume with true as the third argument; the netapp-wide, aggregate and
	 * caller-supplied paths pass false. volumes must be non-null because the loop dereferences it,
	 * and an empty array gives an empty collection.
	 */
	public NodeVolumesResource toResourceByVserverId(String netappId, String vserverId, NetappVolume[] volumes,
			BaseQueryOptions queryOptions, NodeVolumesResourceLinks links)
	{
		List<NodeVolumeResource> resources = new ArrayList<NodeVolumeResource>();
		for (NetappVolume vol : volumes)
			resources.add(nodeVolumeDetailResourceAssembler.toResource(netappId, vol, true));
		return toResource(netappId, resources, queryOptions, links);
	}
	
	/**
	 * Builds the links with a null vserverId, which gives a self link of the form
	 * <base>/{netappId}/volume.
	 */
	public NodeVolumesResource toResource(String netappId, BaseQueryOptions queryOptions, NetappVolume[]  netappVolumes)
	{
		NodeVolumesResourceLinks links = new NodeVolumesResourceLinks();
		links.buildLinks(netappId, null);
		return toResource(netappId, netappVolumes, queryOptions, links);
	}
	
	public NodeVolumesResource toResource(String netappId, BaseQueryOptions queryOptions)
	{
		NetappVolume[] volumes = netappQuery.getVolumes(netappId);
		return toResource(netappId, queryOptions, volumes);
	}
	
	/**
	 * Works out the catalog request parameters from queryOptions once. It passes them to every
	 * item conversion and to buildCatalogLinks, so the item links and the collection links carry
	 * the same parameters. fromVserver is forwarded unchanged to each item.
	 */
	public NodeVolumesResource toCatalogResource(String netappId, String vserverId, NetappVolume[] volumes,
			BaseQueryOptions queryOptions, boolean fromVserver)
	{
		String requestParams = netappProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		List<NodeVolumeResource> resources = new ArrayList<NodeVolumeResource>();
		for (NetappVolume vol : volumes)
		{
			resources.add(nodeVolumeDetailResourceAssembler.toCatalogResource(netappId, vol, fromVserver, requestParams));
		}
		NodeVolumesResourceLinks links = new NodeVolumesResourceLinks();
		links.buildCatalogLinks(netappId, vserverId, requestParams);
		return toResource(netappId, resources, queryOptions, links);
	}
	
	public NodeVolumesResource toResource(String netappId, NetappVolume[] volumes, BaseQueryOptions queryOptions,
			NodeVolumesResourceLinks links) {
		List<NodeVolumeResource> resources = new ArrayList<NodeVolumeResource>();
		for (NetappVolume vol : volumes) {
			resources.add(nodeVolumeDetailResourceAssembler.toResource(netappId, vol, false));
		}
		return toResource(netappId, resources, queryOptions, links);
	}
	
	/**
	 * The second argument is an aggregate UUID and is used only for the lookup. The links are the
	 * netapp-wide ones with a null vserverId, so the self link does not name the aggregate.
	 */
	public NodeVolumesResource toResource(String netappId, String aggregateUUID, BaseQueryOptions queryOptions)
	{
		NetappVolume[] volumes = netappQuery.getVolumesByAggregateUUID(netappId, aggregateUUID);
		List<NodeVolumeResource> resources = new ArrayList<NodeVolumeResource>();
		for (NetappVolume vol : volumes)
		{
			resources.add(nodeVolumeDetailResourceAssembler.toResource(netappId, vol, false));
		}
		NodeVolumesResourceLinks links = new NodeVolumesResourceLinks();
		links.buildLinks(netappId, null);
		return toResource(netappId, resources, queryOptions, links);
	}
	
	/**
	 * Common final step: puts the converted items, the links and the query options into the
	 * collection held by a new NodeVolumesResource.
	 */
	private NodeVolumesResource toResource(String netappId, List<NodeVolumeResource> resources,
			BaseQueryOptions queryOptions,
			NodeVolumesResourceLinks links)
	{
		NodeVolumesResource resource = new NodeVolumesResource();
		resource.setVolumes(ResourceUtility.buildCollectionResource(resources,links, queryOptions,
				NetappController.class));
		return resource;
	}
	
	
	/**
	 * Catalog-version path with a fixed "?time=0" parameter string, shared by the version links
	 * and every item. It builds the collection directly with NodeObjectVersionDetailResourceLinks
	 * instead of going through the private toResource.
	 */
	public NodeVolumesResource toResource(String netappId, String versionId, String objType,
			NetappVolumeCatalog[] volumes, BaseQueryOptions queryOptions)
	{
		String requestParams = "?time=0";
		NodeObjectVersionDetailResourceLinks links = new NodeObjectVersionDetailResourceLinks();
		links.buildLinks(netappId, versionId, objType, requestParams);
		
		List<NodeVolumeResource> resources = new ArrayList<NodeVolumeResource>();
		for (NetappVolumeCatalog volume : volumes)
		{
			resources.add(nodeVolumeDetailResourceAssembler.toVersionResource(netappId, volume, requestParams));
		}
		NodeVolumesResource resource = new NodeVolumesResource();
		resource.setVolumes(ResourceUtility.buildCollectionResource(resources,links, queryOptions,
				NetappController.class));
		return resource;
	}
}
