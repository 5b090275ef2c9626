/*
 * Builds the snapvault list for one netapp. It queries all relationships with extended info,
 * converts each into a detail resource with shared link builders, and records each one's endpoints
 * in the id cache. It then prefixes the sort properties and builds the collection through
 * ResourceUtility.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultQueryInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapvaultsResourceAssembler {
	@Autowired
	private NetappQuery netappQuery;
	
	@Autowired
	private NodeSnapvaultDetailResourceAssembler nodeSnapvaultDetailResourceAssembler;
	
	@Autowired
	private NodeSnapvaultsIdCacheAssembler nodeSnapvaultsIdCacheAssembler;
	
	public NodeSnapvaultsResource toResource(String netappId, BaseQueryOptions queryOptions) {
		NetappSnapvaultQueryInfo queryInfo=new NetappSnapvaultQueryInfo();
		queryInfo.setNeedExtendedInfo(true);
		NetappSnapvaultStatusInfo[] snapvaults=netappQuery.getSnapvaults(netappId, queryInfo);
		
		// The prefix up to /snapvault is built once and shared by every detail resource in the
		// list.
		WebMvcLinkBuilder controllerLink=WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink=controllerLink.slash(netappId);
		WebMvcLinkBuilder snapvaultLink=netappIdLink.slash("snapvault");
		
		List<NodeSnapvaultDetailResource> resources=new ArrayList<NodeSnapvaultDetailResource>();
		for(NetappSnapvaultStatusInfo snapvault: snapvaults) {
			// Each listed relationship also refreshes its cache entry under its primary key, so
			// the cache only holds ids that have appeared in a list call.
			NodeSnapvaultDetailResource resource=nodeSnapvaultDetailResourceAssembler.toResource(netappIdLink, snapvaultLink, snapvault);
			resources.add(resource);
			
			//build id cache
			nodeSnapvaultsIdCacheAssembler.add(
					snapvault.getPrimaryKey(),
					snapvault.getSourceSystem(),
					snapvault.getSourcePath(), 
					snapvault.getDestinationSystem(), 
					snapvault.getDestinationPath());
		}
		
		NodeSnapvaultsResourceLinks links=new NodeSnapvaultsResourceLinks();
		links.buildLinks(netappId);
		
		// Sort properties other than id get a "snapvault." prefix; for example "state" becomes
		// "snapvault.state". The change is made on the caller's Sorter objects.
		if(queryOptions.getSorters()!=null) {
			for(Sorter sortItem: queryOptions.getSorters().getSorters()) {
				if(!"id".equalsIgnoreCase(sortItem.getProperty())) {
					sortItem.setProperty("snapvault."+sortItem.getProperty());
				}
			}
		}
		
		NodeSnapvaultsResource resource=new NodeSnapvaultsResource();
		resource.setSnapvaults(
				ResourceUtility.buildCollectionResource(
						resources, 
						links,
						queryOptions, 
						NetappController.class));
		
		return resource;
	}
}
