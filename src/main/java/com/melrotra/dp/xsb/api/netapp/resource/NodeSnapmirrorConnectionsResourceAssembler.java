/*
 * Lists every SnapMirror connection of one node as a paged collection. Each connection is wrapped
 * with its own links by the single-connection assembler. Sort properties are rewritten to reach
 * into the wrapped connection, and ResourceUtility then builds the collection against
 * NetappSnapmirrorController.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappSnapmirrorController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorConnectionInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapmirrorConnectionsResourceAssembler {

	@Autowired
	private NetappQuery netappQuery;
	
	@Autowired
	private NodeSnapmirrorConnectionResourceAssembler nodeSnapmirrorConnectionResourceAssembler;
	
	public NodeSnapmirrorConnectionsResource toResource(String netappId, BaseQueryOptions queryOptions) {
		
		// Each array entry becomes one resource; an empty array gives an empty collection.
		NetappSnapmirrorConnectionInfo[] connections = netappQuery.getSnapmirrorConnections(netappId);
		List<NodeSnapmirrorConnectionResource> resources = new ArrayList<NodeSnapmirrorConnectionResource>();
		for(NetappSnapmirrorConnectionInfo connection : connections) {
			resources.add(nodeSnapmirrorConnectionResourceAssembler.toResource(netappId, connection));
		}
		NodeSnapmirrorConnectionsResourceLinks links = new NodeSnapmirrorConnectionsResourceLinks();
		links.buildLinks(netappId);
		
		
		
		// The resource exposes the data through getConnection, so a sort on "name" is rewritten to
		// "connection.name". The sorters are changed in place before queryOptions goes to
		// buildCollectionResource, so passing the same options object here again would add a
		// second prefix.
		if (queryOptions.getSorters() != null) {
			for(Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("connection." + sortItem.getProperty());			
			}	
		}
		
		
		return new NodeSnapmirrorConnectionsResource(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappSnapmirrorController.class));
	}

}
