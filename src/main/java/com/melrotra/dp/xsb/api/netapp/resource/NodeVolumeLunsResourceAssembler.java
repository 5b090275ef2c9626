/*
 * Assembles the LUN list for one volume. It fetches every LUN of the volume from NetappQuery. Each
 * LUN goes through the detail assembler's object overload, so list entries carry the same fields
 * and per-LUN links as a detail response. The entries are then wrapped with collection-level links
 * through ResourceUtility.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVolumeLunsResourceAssembler
{
	@Autowired
	private NetappQuery netappQuery;
	
	@Autowired
	private NodeVolumeLunDetailResourceAssembler nodeVolumeLunDetailResourceAssembler;
	
	public NodeVolumeLunsResourceAssembler()
	{
		
	}
	
	public NodeVolumeLunsResource toResource(String id, String volumeId, BaseQueryOptions baseQueryOptions)
	{
		NodeVolumeLunsResource lunsResource = new NodeVolumeLunsResource();
		
		// getLuns must return an array: an empty one yields an empty list that still gets
		// collection links, while null would throw in the for-each loop.
		NetappLun[] luns = this.netappQuery.getLuns(id, volumeId);
		
		List<NodeVolumeLunDetailResource> lunDetailResources = new ArrayList<NodeVolumeLunDetailResource>();
		
		for(NetappLun lun : luns)
		{
			// Entries keep the order of the array.
			NodeVolumeLunDetailResource lunDetail = nodeVolumeLunDetailResourceAssembler.toResource(id, volumeId, lun);
			lunDetailResources.add(lunDetail);
		}
		
		NodeVolumeLunsResourceLinks lunsLinks = new NodeVolumeLunsResourceLinks();
		lunsLinks.buildLinks(id, volumeId);
		
		// baseQueryOptions is not read here and is only passed through with the entries and links.
		CollectionResource<NodeVolumeLunDetailResource> collectionResource = ResourceUtility.buildCollectionResource(lunDetailResources, lunsLinks, baseQueryOptions, NetappController.class);
		lunsResource.setLuns(collectionResource);
		return lunsResource;
	}
}
