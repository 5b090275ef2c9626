/*
 * Turns Hyper-V snapshots into a JSON collection document. The two id-based overloads ask the WMI
 * provider for snapshots and pass the list to the shared overload. That overload wraps each
 * snapshot as a resource, adds collection links, and serializes everything with a mapper whose
 * mixin names the element list "snapshots".
 */
package com.melrotra.dp.xsb.api.hyperv.resource.snapshot;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;
import com.melrotra.dp.xsb.hypervprovider.WmiProvider;
import com.melrotra.dp.xsb.hypervprovider.type.HypervClient;
import com.melrotra.dp.xsb.hypervprovider.type.HypervSnapshot;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class SnapshotsResourceAssembler {
	@Autowired
	private WmiProvider wmiProvider;
	@Autowired
	private SnapshotResourceAssembler snapshotResourceAssembler;
	@Autowired
	private AuthorizationLib authorizationLib;

	public String toResource(HypervClient vClient, String hypervId, BaseQueryOptions queryOptions) {
		List<HypervSnapshot> snapshots = null;

		snapshots = wmiProvider.getSnapshots(vClient);

		return toResource(vClient, hypervId, queryOptions, snapshots);
	}

	public String toResource(HypervClient vClient, String hypervId, String vmId,
			BaseQueryOptions queryOptions) {
		List<HypervSnapshot> snapshots = null;

		// Unlike the overload above, this query is narrowed to the snapshots of the VM with the
		// given id.
		snapshots = wmiProvider.getSnapshots(vClient, vmId);

		return toResource(vClient, hypervId, queryOptions, snapshots);
	}

	/**
	 * Callers that already hold a list can use this overload directly; the list must not be null,
	 * since the builder's loop iterates it unchecked.
	 */
	public String toResource(HypervClient vClient, String hypervId, BaseQueryOptions queryOptions, List<HypervSnapshot> snapshots) {
		CollectionResource<SnapshotResource> resource = buildSnapshotsResource(vClient, snapshots, hypervId, queryOptions);

		// A new mapper per call keeps the mixin's renamed property off every other mapper.
		ObjectMapper json = new ObjectMapper();
		json.addMixInAnnotations(CollectionResource.class, SnapshotsResourceNameMixin.class);
		return HypervUtil.jsonToString(json, resource);
	}

	private CollectionResource<SnapshotResource> buildSnapshotsResource(HypervClient vClient,
			List<HypervSnapshot> snapshots, String hypervId, BaseQueryOptions queryOptions) {
		List<SnapshotResource> resources = new ArrayList<>();

		// Each non-null snapshot becomes one element, in list order, built with the same client
		// and host id.
		for (HypervSnapshot snapshot : snapshots) {
			if (snapshot == null) {
				continue;  // skip missing entries, the remaining snapshots are still published
			}
			resources.add(snapshotResourceAssembler.toResource(vClient, snapshot, hypervId));
		}

		// The collection links depend only on the host id.
		SnapshotsResourceLinks links = new SnapshotsResourceLinks();
		links.buildLinks(hypervId);
		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervController.class);
	}
}
