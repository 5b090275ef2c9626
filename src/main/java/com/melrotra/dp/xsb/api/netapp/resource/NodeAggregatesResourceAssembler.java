/*
 * Spring component that builds aggregate collections. The collection can be for a whole netapp,
 * for one vserver, or from an array the caller supplies. Each path turns every aggregate into a
 * summary through NodeAggregateResourceAssembler and builds the matching collection links. It then
 * hands the list, links, query options and NetappController to
 * ResourceUtility.buildCollectionResource.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeAggregatesResourceAssembler {

	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NodeAggregateResourceAssembler nodeAggregateResourceAssembler;

	public NodeAggregatesResource toResource(String netappId, BaseQueryOptions queryOptions) {
		NodeAggregatesResource resource = new NodeAggregatesResource();

		// The loop needs a non-null array. An empty array gives an empty collection that still has
		// links.
		NetappAggregate[] aggregates = netappQuery.getAggregates(netappId);
		List<NodeAggregateResource> resources = new ArrayList<>();
		for (NetappAggregate aggregate : aggregates) {
			resources.add(nodeAggregateResourceAssembler.toResource(netappId, aggregate));
		}

		NodeAggregatesResourceLinks links = new NodeAggregatesResourceLinks();
		links.buildLinks(netappId);

		// Query options are applied only inside buildCollectionResource; nothing above filters or
		// pages the list.
		resource.setAggregates(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));

		return resource;
	}

	public NodeAggregatesResource toResourceByVserverId(String netappId, String vserverId, BaseQueryOptions queryOptions) {
		NodeAggregatesResource resource = new NodeAggregatesResource();

		// The aggregates are still converted with the netapp id, so each item's links are
		// netapp-level, not vserver-scoped.
		NetappAggregate[] aggregates = netappQuery.getAggregatesByVserverId(netappId,vserverId);
		List<NodeAggregateResource> resources = new ArrayList<>();
		for (NetappAggregate aggregate : aggregates) {
			resources.add(nodeAggregateResourceAssembler.toResource(netappId, aggregate));
		}

		NodeAggregatesResourceLinks links = new NodeAggregatesResourceLinks();
		// This uses the vserver-scoped links, which give no netapp link.
		links.buildLinksByVserverId(netappId,vserverId);

		resource.setAggregates(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));

		return resource;
	}


	/**
	 * Here the caller supplies the aggregates, and vserverId only decides the links. With null,
	 * self is n1/aggregate. With "v1", self is n1/vserver/v1/aggregate.
	 */
	public NodeAggregatesResource toResource(String netappId, String vserverId, NetappAggregate[] aggregates, BaseQueryOptions queryOptions) {
		NodeAggregatesResource resource = new NodeAggregatesResource();

		List<NodeAggregateResource> resources = new ArrayList<NodeAggregateResource>();
		for (NetappAggregate aggregate : aggregates) {
			resources.add(nodeAggregateResourceAssembler.toResource(netappId, aggregate));
		}

		NodeAggregatesResourceLinks links = new NodeAggregatesResourceLinks();
		if (vserverId == null) {
			links.buildLinks(netappId);
		} else {
			links.buildLinksByVserverId(netappId, vserverId);
		}

		resource.setAggregates(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));

		return resource;
	}
}
