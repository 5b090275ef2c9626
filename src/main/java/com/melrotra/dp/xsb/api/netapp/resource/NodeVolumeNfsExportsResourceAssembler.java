/*
 * Assembles the NFS export list for a volume, a vserver or the whole system, chosen by fromVolume
 * and volOrVserver as in the detail assembler. It fetches the exports from NetappQuery and
 * converts each with the detail assembler's object overload. It then builds collection links from
 * the same three inputs and wraps list and links through ResourceUtility.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVolumeNfsExportsResourceAssembler
{
	@Autowired
	private NetappQuery netappQuery;
	
	@Autowired
	private NodeVolumeNfsExportDetailResourceAssembler nodeNfsExportDetailResourceAssembler;
	
	public NodeVolumeNfsExportsResourceAssembler()
	{
		
	}
	
	public NodeVolumeNfsExportsResource toResource(String id, String volOrVserver, boolean fromVolume, BaseQueryOptions baseQueryOptions)
	{
		NodeVolumeNfsExportsResource nodeVolumeNfsExportsResource = new NodeVolumeNfsExportsResource();
		
		// getNfsExports must return an array: an empty one gives an empty list that still gets
		// links, while null would throw in the for-each loop.
		NetappNfsExport nfsexport[] = this.netappQuery.getNfsExports(id, volOrVserver, fromVolume);
		
		List<NodeVolumeNfsExportDetailResource> nodeVolumeNfsExportDetailResources = new ArrayList<NodeVolumeNfsExportDetailResource>();
		
		for(NetappNfsExport nfs : nfsexport)
		{
			// Passing the same volOrVserver and fromVolume gives each item's links the same
			// volume, vserver or system-wide path shape as this list.
			NodeVolumeNfsExportDetailResource nodeVolumeNfsExportDetailResource = nodeNfsExportDetailResourceAssembler.toResource(id, volOrVserver, fromVolume, nfs);
			nodeVolumeNfsExportDetailResources.add(nodeVolumeNfsExportDetailResource);
		}
		
		NodeVolumeNfsExportsResourceLinks nodeVolumeNfsExportsResourceLinks = new NodeVolumeNfsExportsResourceLinks();
		nodeVolumeNfsExportsResourceLinks.buildLinks(id, volOrVserver, fromVolume);
		
		// baseQueryOptions is not read here; entries keep the array's order.
		CollectionResource<NodeVolumeNfsExportDetailResource> collction = ResourceUtility.buildCollectionResource(nodeVolumeNfsExportDetailResources, nodeVolumeNfsExportsResourceLinks, baseQueryOptions, NetappController.class);
		
		nodeVolumeNfsExportsResource.setNfsexports(collction);
		
		return nodeVolumeNfsExportsResource;
	}
}
