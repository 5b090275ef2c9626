/*
 * Looks up a single replication for a node and attaches its links. buildLink is also used by the
 * collection assembler to link every item.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeReplicationDetailResourceAssembler {

	@Autowired
	private NetappQuery netappQuery;

	/**
	 * The resource comes from NetappQuery, and links are added before it is returned.
	 */
	public NodeReplicationDetailResource toResource(String netappId, String replicationId) {
		NodeReplicationDetailResource resource = netappQuery.getReplication(netappId, replicationId);
		buildLink(netappId, resource);
		return resource;
	}

	/**
	 * Reads the replication id from the resource, so that id has to be set already; a null id ends
	 * up in the link paths.
	 */
	public void buildLink(String netappId, NodeReplicationDetailResource resource) {
		NodeReplicationDetailResourceLinks links = new NodeReplicationDetailResourceLinks();
		links.buildLinks(netappId, resource.getReplicationId());
		resource.setLinks(links);
	}

}
