/*
 * Builds the paged snapmirror list for one node. It fetches the node's snapmirrors, turns each one
 * into a detail resource and builds the list links. It then rewrites the sort properties and
 * passes everything to the shared collection builder. The result is wrapped so that the list
 * appears under "snapmirrors".
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappSnapmirrorController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapmirrorsResourceAssembler {

	@Autowired
	private NetappQuery netappQuery;
	@Autowired
	private NodeSnapmirrorDetailResourceAssembler nodeSnapmirrorDetailResourceAssembler;

	public NodeSnapmirrorsResource toResource(String netappId, BaseQueryOptions queryOptions) {
		// An empty array gives an empty collection. Each element is assembled with the same node
		// id, so its links point under this node.
		NetappSnapmirror[] snapmirrors = netappQuery.getSnapmirrors(netappId);
		List<NodeSnapmirrorDetailResource> resources = new ArrayList<NodeSnapmirrorDetailResource>();
		for (NetappSnapmirror snapmirror : snapmirrors) {
			resources.add(nodeSnapmirrorDetailResourceAssembler.toResource(netappId, snapmirror));
		}

		NodeSnapmirrorsResourceLinks links = new NodeSnapmirrorsResourceLinks();
		links.buildLinks(netappId);

		// Prefixes each sort property in place, so "state" becomes "snapmirror.state" before the
		// options reach the collection builder. The caller's query options are changed by this
		// step.
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("snapmirror." + sortItem.getProperty());
			}
		}

		// The generic collection comes back with elements, links, page and total, and the wrapper
		// copies all four.
		NodeSnapmirrorsResource resource = new NodeSnapmirrorsResource(
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappSnapmirrorController.class));

		return resource;
	}

}
