/*
 * Runs a catalog search for one resource type and wraps the hits in a NodeSearchResource. Each
 * query parameter with a value becomes a regex filter. For volumes, the filters go to the provider
 * catalog together with the session id from SecurityHelper. Each hit becomes a catalog volume
 * resource, and the list is paged through ResourceUtility against NetappCatalogController with
 * search links. Other types get an empty collection.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappCatalogController;
import com.melrotra.dp.xsb.netappprovider.NetappProviderCatalog;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeSearchResourceAssembler {

	/**
	 * The field stays null when no such bean exists, and the volume branch calls it, so volume
	 * searches need the bean.
	 */
	@Autowired(required = false)
    private NetappProviderCatalog netappProviderCatalog;
	
	@Autowired
	private NodeVolumeDetailResourceAssembler nodeVolumeDetailResourceAssembler;
	
	@Autowired
	private SecurityHelper securityHelper;

	public NodeSearchResource toResource(String resourceType, boolean caseSensitive, Map<String, String> queryParams, BaseQueryOptions queryOptions ,Map<String, String> nodeSiteMap) {

	
		
		NodeSearchResourceLinks links = new NodeSearchResourceLinks();
		links.buildLinks();
		
		
		List<FilterWithOp> filterList = new ArrayList<FilterWithOp>();
		// Parameters with null values are skipped. For example, {name: "vol.*", owner: null} with
		// caseSensitive false yields the single filter (name, REGEXCASEINSENSITIVE, vol.*).
		for(Map.Entry<String,String> entry:queryParams.entrySet()){
			
			if(entry.getValue() == null){
				continue;
			}
			
			filterList.add(new FilterWithOp(entry.getKey(),caseSensitive?"REGEX":"REGEXCASEINSENSITIVE",entry.getValue()));
		}
		
		// The type match ignores case, so "Volume" and "VOLUME" also take this branch.
		if(resourceType.equalsIgnoreCase("volume")){
			
			List<NodeVolumeResource> resources = new ArrayList<NodeVolumeResource>();
			List<NetappVolume> volumes = netappProviderCatalog.searchVolumes(securityHelper.getSessionId(), filterList);
			for(NetappVolume volume: volumes){
				
				// Each hit is built against its own provider node id, not a single node, with
				// "?time=0" as the request parameters.
				resources.add(nodeVolumeDetailResourceAssembler.toCatalogResource(volume.getProviderNodeId(),volume,false,"?time=0"));
			}
			
			CollectionResource<NodeVolumeResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappCatalogController.class);
			return new NodeSearchResource("volumes", cRes);
		}else{
			//TODO handled other type of resources
			CollectionResource<Object> cRes = new CollectionResource<Object>();
			return new NodeSearchResource(resourceType + 's', cRes);
			
		}
	}
}
