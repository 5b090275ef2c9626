/*
 * Lists the CIFS shares in a netapp, vserver or volume context as a paged collection. It fetches
 * the shares through NetappQuery and wraps each one with the detail assembler, so every element
 * carries its own links. It then builds the collection links, adjusts the sort properties and
 * passes everything to ResourceUtility before wrapping the result.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappCifsShareController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeCifsSharesResourceAssembler {


	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NodeCifsShareDetailResourceAssembler nodeCifsShareDetailResourceAssembler;

	public NodeCifsSharesResource toResource(String netappId, String vserverId, String volumeId, BaseQueryOptions queryOptions){

		NetappCifsShare[] cifsShares = netappQuery.getCifsShares(netappId, vserverId, volumeId);

		List<NodeCifsShareDetailResource> nodeCifsShareDetailResourceList = new ArrayList<>();
		// An empty share array gives an empty element list, which is still wrapped with collection
		// links.
		for (NetappCifsShare cifsShare : cifsShares)
		{
			NodeCifsShareDetailResource shareResource = nodeCifsShareDetailResourceAssembler.toResource(netappId, vserverId, volumeId, cifsShare);
			nodeCifsShareDetailResourceList.add(shareResource);
		}

		NodeCifsSharesResourceLinks detailLinks = new NodeCifsSharesResourceLinks();
		detailLinks.buildLinks(netappId, vserverId, volumeId);

		// sort properties refer to the unwrapped share
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()){
				// Sort properties arrive relative to the share, so a property such as name becomes
				// share.name, the field holding the unwrapped share. The Sorter objects inside
				// queryOptions are changed in place. Passing the same options again would
				// therefore give share.share.name.
				sorter.setProperty("share." + sorter.getProperty());
			}
		}
		NodeCifsSharesResource result = new NodeCifsSharesResource(
				ResourceUtility
				.buildCollectionResource(	
						nodeCifsShareDetailResourceList,
						detailLinks,
						queryOptions,
						NetappCifsShareController.class)
				);

		
		return result;
	}

}
