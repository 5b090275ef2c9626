/*
 * Turns the virtual disks of one VM into a JSON collection. toResource asks the vSphere provider
 * for the VM's disks. The single-disk assembler then converts each non-null disk, together with
 * its RBAC path. The resulting list is wrapped with collection links and serialized through a
 * mapper that is set up after injection.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class VmVdisksResourceAssembler {
	
	@Autowired
	private VmVdiskResourceAssembler vmVdiskResourceAssembler;
	
	@Autowired
	private VsphereRbac rbac;
	
	private ObjectMapper mapper;

	/**
	 * Runs once after injection; the mix-in changes how CollectionResource serializes only for
	 * this mapper, not for other mappers in the application.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, VmVdisksResourceNameMixIn.class);
	}

	public JsonNode toResource(VsphereClient vClient, String vsphereId, String vmId, BaseQueryOptions queryOptions) {
		List<VsphereVdisk> vdisks = vClient.getVsphereProvider().getVirtualDisks(vClient, vmId);
		return buildVmVdisksResource(vClient, vdisks, vsphereId, vmId, queryOptions);
	}
	
	private JsonNode buildVmVdisksResource(VsphereClient vClient, List<VsphereVdisk> vdisks, String vsphereId, String vmId, BaseQueryOptions queryOptions) {
		List<VmVdiskResource> resources = new ArrayList<VmVdiskResource>();
		// Created per call and handed to every toRbacPath call in the loop, so its contents are
		// shared across the disks of one call but not kept between calls.
		Map<String, String> localCache = new HashMap<String,String>();

		for (VsphereVdisk vdisk : vdisks) {
			// Null entries are skipped, so the output can have fewer items than the provider list.
			if (vdisk == null)
				continue;
			VmVdiskResource res =  vmVdiskResourceAssembler.toResource(vClient, vdisk, vsphereId, vmId, queryOptions, rbac.toRbacPath(vdisk, vClient, localCache));
			resources.add(res);
		}
		
		VmVdisksResourceLinks links = new VmVdisksResourceLinks(vsphereId, queryOptions);
		
		links.buildLinks(vsphereId, vmId, queryOptions);
		CollectionResource<VmVdiskResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);
		
		// Converts to a tree with the mix-in mapper instead of returning the Java object.
		return mapper.valueToTree(resource);
	}

}
