/*
 * Turns volume catalog entries into a versions collection response. Both public entry points pick
 * a request-parameter string and a links object, then call the private toResource. That method
 * maps each NetappVolumeCatalog through NodeVolumeDetailResourceAssembler.toVersionResource with
 * those parameters and wraps the list via ResourceUtility against NetappController.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCatalog;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVolumeVersionsResourceAssembler {

	@Autowired
	private NodeVolumeDetailResourceAssembler nodeVolumeDetailResourceAssembler;
	
	@Autowired
	private NetappProviderHelper netappProviderHelper;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	/**
	 * Elements keep the order of the volumes array. An empty array gives an empty collection that
	 * still carries the given links.
	 */
	private NodeVolumeVersionsResource toResource(String netappId, NetappVolumeCatalog[] volumes, BaseQueryOptions queryOptions, String requestParams, BaseResourceLinks links) {
		List<NodeVolumeResource> resources = new ArrayList<NodeVolumeResource>();
		for (NetappVolumeCatalog vol : volumes) {
			resources.add(nodeVolumeDetailResourceAssembler.toVersionResource(netappId, vol, requestParams));
		}
		
		NodeVolumeVersionsResource resource = new NodeVolumeVersionsResource();
		resource.setVersions(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));
		return resource;
	}

	/**
	 * Builds volume-scoped versions. The parameters come from queryOptions through
	 * NetappProviderHelper and are used for the collection links and for every element.
	 */
	public NodeVolumeVersionsResource toResource(String netappId, String volumeId, NetappVolumeCatalog[] volumes,	BaseQueryOptions queryOptions) {
		String requestParams = netappProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		
		NodeVolumeVersionsResourceLinks links = new NodeVolumeVersionsResourceLinks();
		links.buildLinks(netappId, volumeId, requestParams);
		
		return toResource(netappId, volumes, queryOptions, requestParams, links);
	}

	public NodeVolumeVersionsResource toResource(String netappId, String versionId, String objType, NetappVolumeCatalog[] volumes,	BaseQueryOptions queryOptions) {
		// A fixed parameter string, not one derived from queryOptions, goes into both the
		// object-version links and every element. queryOptions still reaches the collection
		// builder.
		String requestParams = "?time=0";

		NodeObjectVersionDetailResourceLinks links = new NodeObjectVersionDetailResourceLinks();
		links.buildLinks(netappId, versionId, objType, requestParams);
		
		return toResource(netappId, volumes, queryOptions, requestParams, links);
	}
}
