/*
 * Produces the JSON for a vSphere datacenter collection. DatacenterResourceAssembler converts each
 * datacenter together with an RBAC path, and ResourceUtility wraps the list with self, up and page
 * links. A mapper set up once at startup then turns the result into a JsonNode. Callers may pass
 * the datacenters or let the provider fetch every datacenter for the client.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datacenter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class DatacentersResourceAssembler {

	@Autowired
	private DatacenterResourceAssembler datacenterResourceAssembler;
	
	@Autowired
	private VsphereRbac rbac;
	
	/**
	 * A private mapper, so the mix-in affects only this assembler's output; it is null until init
	 * runs, so toResource depends on the post-construct step.
	 */
	private ObjectMapper mapper;
	
	@PostConstruct
	private void init()
	{
		mapper = new ObjectMapper();
		// Annotations from DatacentersResourceNameMixIn are layered onto CollectionResource when
		// this mapper serializes.
		mapper.addMixIn(CollectionResource.class, DatacentersResourceNameMixIn.class);
	}

	public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions, List<VsphereDatacenter> vsphereDatacenters) {
		CollectionResource<DatacenterResource> resource = buildResource(vClient, vsphereDatacenters, vsphereId, null, queryOptions);
		return mapper.valueToTree(resource);
	}

	public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions) {
		List<VsphereDatacenter> vsphereDatacenters = vClient.getVsphereProvider().getDatacenters(vClient);
		return toResource(vClient, vsphereId, queryOptions, vsphereDatacenters);
	}
	
	private CollectionResource<DatacenterResource> buildResource(VsphereClient vClient, List<VsphereDatacenter> datacenters, String vsphereId, String datacenterId, BaseQueryOptions queryOptions) {
		
		List<DatacenterResource> resources = new ArrayList<DatacenterResource>();
		// One map per call is passed to every toRbacPath call in the loop, so anything it stores
		// is shared among the datacenters of this request only.
		Map<String, VsphereDatacenter> localCache = new HashMap<String, VsphereDatacenter>();
		for (VsphereDatacenter vsphereDatacenter : datacenters) {
			resources.add(datacenterResourceAssembler.toResource(vClient, vsphereDatacenter, vsphereId, vsphereDatacenter.getId(), queryOptions, rbac.toRbacPath(vsphereDatacenter.getId(), vClient, localCache)));
		}
		
		DatacentersResourceLinks links = new DatacentersResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, queryOptions);
		// The total is the number of datacenters converted, for example 3 for three datacenters or
		// 0 for an empty list, in which case the collection and its links are still built.
		ResourceUtility.addPageLinksWithTotal(links, VsphereController.class, resources.size(), queryOptions);
		
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);
		
	}
	
}
