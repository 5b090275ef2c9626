/*
 * Builds a node's replication collection. It fetches all replications through NetappQuery, links
 * each item with the detail assembler, and wraps the list with collection-level links and the
 * query options.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeReplicationsResourceAssembler 
{
	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NodeReplicationDetailResourceAssembler nodeReplicationDetailResourceAssembler;


	/**
	 * The items are changed in place: buildLink sets links on the same objects that end up inside
	 * the collection.
	 */
	public NodeReplicationsResource toResource(String netappId, BaseQueryOptions queryOptions) 
	{
		NodeReplicationsResource resource = new NodeReplicationsResource();
		List<NodeReplicationDetailResource> resources = netappQuery.getReplications(netappId);
		// An empty list skips the loop and still produces a collection with its collection-level
		// links.
		for (NodeReplicationDetailResource rs : resources) {
			 nodeReplicationDetailResourceAssembler.buildLink (netappId, rs);
		}

		NodeReplicationsResourceLinks links = new NodeReplicationsResourceLinks();
		links.buildLinks(netappId);
		// The query options are passed on to ResourceUtility along with the full list, which is
		// only linked here, not filtered or sorted.
		resource.setReplications(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));
		return resource;
	}
}
