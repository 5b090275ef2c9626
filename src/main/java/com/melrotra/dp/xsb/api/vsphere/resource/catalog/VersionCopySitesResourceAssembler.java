/*
 * Fetches the sites holding copies of one version from the vSphere provider catalog and returns
 * them as a collection serialized to a JSON tree. Each site is converted by the injected
 * VersionCopySiteResourceAssembler using the same vSphere id, version id and options. The
 * collection's self and up links come from VersionCopySitesResourceLinks. ResourceUtility wraps
 * the items and links, and a private ObjectMapper with a name mix-in writes the final tree. init
 * must have run before toResource, because the mapper is created there.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopySite;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopySitesResourceAssembler {
	@Autowired
	private VersionCopySiteResourceAssembler versionCopySiteResourceAssembler;
	private ObjectMapper mapper;
	
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		// The mix-in is registered only on this private mapper, so other mappers that serialize
		// CollectionResource are not affected.
		mapper.addMixIn(CollectionResource.class, VersionCopySitesResourceNameMixIn.class);
	}

	public JsonNode toResource(final VsphereClient vClient, String vsphereId, String versionId,final BaseQueryOptions queryOptions) {
		// The catalog call receives null as its second argument, and only versionId identifies
		// which sites are listed.
		List<VersionCopySite> copieSites = vClient.getVsphereProviderCatalog().getVersionCopySites(vClient,null, versionId);
		CollectionResource<VersionCopySiteResource> resource = buildVersionCopySitesResource(copieSites,vsphereId,versionId,queryOptions);
		return mapper.valueToTree(resource);
	}
	
	/**
	 * A null list throws NullPointerException in the loop. An empty list still yields a collection
	 * carrying its self and up links.
	 */
	public CollectionResource<VersionCopySiteResource> buildVersionCopySitesResource(List<VersionCopySite> versionCopySites,String vsphereId,
			String versionId,BaseQueryOptions queryOptions){
		
		List<VersionCopySiteResource> resources = new ArrayList<>();
		for (VersionCopySite versionCopySite : versionCopySites) {
			resources.add(versionCopySiteResourceAssembler.toResource(versionCopySite,vsphereId,versionId,queryOptions));
		}
		VersionCopySitesResourceLinks links = new VersionCopySitesResourceLinks(vsphereId,queryOptions);
		links.buildLinks(vsphereId, versionId, queryOptions);
		return ResourceUtility.buildCollectionResource(resources,links, queryOptions, VsphereController.class);
		
	}
	
	
}
