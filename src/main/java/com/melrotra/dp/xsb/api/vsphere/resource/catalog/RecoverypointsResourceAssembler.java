/*
 * Fetches the recovery points listed under one object from the vSphere provider catalog and turns
 * them into a collection resource serialized as a JSON tree. Each item is built by the single-item
 * RecoverypointResourceAssembler, which reuses the same vSphere id, object id, type and options.
 * The collection's own self and up links come from RecoverypointsResourceLinks. ResourceUtility
 * then wraps the items and links, and a private ObjectMapper configured with a name mix-in writes
 * the result.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.RecoveryPoint;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class RecoverypointsResourceAssembler {
	@Autowired
	private RecoverypointResourceAssembler recoverypointResourceAssembler;
	/**
	 * This mapper is private to the class, so the mix-in registered on CollectionResource affects
	 * only this assembler's output.
	 */
	private ObjectMapper mapper;
	
	/**
	 * This runs after injection. Until it has run, mapper is null and toResource would throw
	 * NullPointerException.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, RecoverypointsResourceNameMixIn.class);
	}

	public JsonNode toResource(final VsphereClient vClient, String vsphereId, String objectId, String objectType,final BaseQueryOptions queryOptions) {
		List<RecoveryPoint> recoverypoints = vClient.getVsphereProviderCatalog().getRecoveryPoints(vClient,objectType, objectId);
		CollectionResource<RecoverypointResource> resource = buildRecoverypointsResource(recoverypoints,vsphereId, objectId,objectType,queryOptions);
		// The mix-in applies here, so the collection is written using
		// RecoverypointsResourceNameMixIn rather than the plain CollectionResource mapping.
		return mapper.valueToTree(resource);	
	}
	
	/**
	 * This returns the unserialized collection, so callers that already hold the list can skip
	 * both the fetch and the JSON step. A null list throws NullPointerException in the loop.
	 */
	public CollectionResource<RecoverypointResource> buildRecoverypointsResource(List<RecoveryPoint> recoverypoints,String vsphereId,
			String objectId,String objectType,BaseQueryOptions queryOptions){
		
		List<RecoverypointResource> resources = new ArrayList<>();
		// An empty list yields an empty item list, but the collection links are still built and
		// returned.
		for (RecoveryPoint recoverypoint : recoverypoints) {
			resources.add(recoverypointResourceAssembler.toResource(recoverypoint,vsphereId,objectId,objectType,queryOptions));
		}
		RecoverypointsResourceLinks links = new RecoverypointsResourceLinks(vsphereId,queryOptions);
		links.buildLinks(vsphereId, objectId, objectType, queryOptions);
		return ResourceUtility.buildCollectionResource(resources,links, queryOptions, VsphereController.class);
		
	}
	
	
}
