/*
 * Turns the disks of one virtual machine into a JSON collection document. toResource fetches the
 * disks from WmiProvider and passes them to buildVmDisksResource. That method converts each
 * non-null disk through VmDiskResourceAssembler and adds self, up, related and paging links.
 * toResource then serializes the collection with a mapper whose mixin renames the element list.
 * The links are built from the same hypervId and vmId that were used to fetch the disks.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervVmDisk;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class VmDisksResourceAssembler {
	@Autowired
	private WmiProvider wmiProvider;
	@Autowired
	private VmDiskResourceAssembler vmDiskResourceAssembler;
	@Autowired
	private AuthorizationLib authorizationLib;

	@SuppressWarnings({ "unused" })
	public String toResource(HypervClient vClient, String hypervId, String vmId, BaseQueryOptions queryOptions) {
		List<HypervVmDisk> vmDisks = null;
		// A null list is not handled here, and iterating it in buildVmDisksResource throws
		// NullPointerException.
		vmDisks = wmiProvider.getAllVmDisk(vClient, vmId);
		CollectionResource<VmDiskResource> resource = buildVmDisksResource(vClient, vmDisks, hypervId, vmId,
				queryOptions);
		// A new ObjectMapper for each call means the mixin affects only this serialization and no
		// shared mapper.
		ObjectMapper json = new ObjectMapper();
		// With the mixin, CollectionResource's getElements output appears under the name "disks".
		json.addMixInAnnotations(CollectionResource.class, VmDisksResourceNameMixin.class);
		return HypervUtil.jsonToString(json, resource);

	}

	private CollectionResource<VmDiskResource> buildVmDisksResource(HypervClient vClient, List<HypervVmDisk> vmDisks,
			String hypervId, String vmId, BaseQueryOptions queryOptions) {
		List<VmDiskResource> resources = new ArrayList<VmDiskResource>();
		for (HypervVmDisk vmDisk : vmDisks) {
			// Null entries are skipped before counting, so three entries with one null give two
			// elements and a total of 2.
			if (vmDisk == null)
				continue;
			resources.add(vmDiskResourceAssembler.toResource(vClient, vmDisk, hypervId, vmId));

		}

		VmDisksResourceLinks links = new VmDisksResourceLinks();
		links.buildLinks(hypervId, vmId);
		// Paging links are added to links before buildCollectionResource receives them, with the
		// count of converted disks as the total.
		ResourceUtility.addPageLinksWithTotal(links, HypervController.class, resources.size(), queryOptions);
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervController.class);
	}
}
