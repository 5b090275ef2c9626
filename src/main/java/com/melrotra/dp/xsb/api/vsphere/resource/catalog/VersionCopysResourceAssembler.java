/*
 * Fetches the copies of one version, optionally at one site, from the vSphere provider catalog and
 * returns them as a JSON-tree collection. Each copy is converted by the injected
 * VersionCopyResourceAssembler. The collection links come from VersionCopysResourceLinks, and
 * ResourceUtility wraps the items and links. A private ObjectMapper with a name mix-in, created in
 * init, writes the tree.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopy;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopysResourceAssembler {
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;
	private ObjectMapper mapper;
	
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, VersionCopysResourceNameMixIn.class);
	}

	public JsonNode toResource(final VsphereClient vClient, String vsphereId, String versionId,String siteId,final BaseQueryOptions queryOptions) {
		// siteId only filters the fetch and is not passed on. The item and collection links
		// therefore look the same whether or not a site was given.
		List<VersionCopy> copies = vClient.getVsphereProviderCatalog().getVersionCopies(vClient,null, versionId,siteId);
		CollectionResource<VersionCopyResource> resource = buildVersionCopysResource(copies,vsphereId,versionId,queryOptions);
		return mapper.valueToTree(resource);
	}
	
	/**
	 * Callers that already hold the copies can use this to skip the fetch. A null list throws
	 * NullPointerException, while an empty list still gets its collection links.
	 */
	public CollectionResource<VersionCopyResource> buildVersionCopysResource(List<VersionCopy> versioncopies,String vsphereId,
			String versionId,BaseQueryOptions queryOptions){
		
		List<VersionCopyResource> resources = new ArrayList<>();
		for (VersionCopy versioncopy : versioncopies) {
			resources.add(versionCopyResourceAssembler.toResource(versioncopy,vsphereId,versionId,queryOptions));
		}
		VersionCopysResourceLinks links = new VersionCopysResourceLinks(vsphereId,queryOptions);
		links.buildLinks(vsphereId, versionId, queryOptions);
		return ResourceUtility.buildCollectionResource(resources,links, queryOptions, VsphereController.class);
		
	}
	
	
}
