/*
 * Turns a volume's snapshots into a collection response. Each entry point builds one detail
 * resource per NetappSnapshot through NodeVolumeSnapshotDetailResourceAssembler and builds
 * collection-level links. It then hands both, with the query options, to the shared toResource,
 * which wraps them via ResourceUtility.buildCollectionResource against NetappController. The plain
 * path fetches snapshots itself through NetappQuery, while the catalog path takes them from the
 * caller and threads catalog request parameters into every link.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.api.netapp.util.NetappProviderHelper;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVolumeSnapshotsResourceAssembler {

	@Autowired
	private NetappQuery netappQuery;

	@Autowired
	private NodeVolumeSnapshotDetailResourceAssembler nodeVolumeSnapshotDetailAssembler;

	@Autowired
	private NetappProviderHelper netappProviderHelper;

	/**
	 * Fetches snapshots for the netapp and volume from NetappQuery. An empty array yields a
	 * collection with no elements that still carries its self, up, netapp and volume links.
	 */
	public NodeVolumeSnapshotsResource toResource(String netappId, String volumeId, BaseQueryOptions queryOptions) {
		NetappSnapshot[] snapshots = netappQuery.getSnapshots(netappId, volumeId);

		NodeVolumeSnapshotsResourceLinks links = new NodeVolumeSnapshotsResourceLinks();
		links.buildLinks(netappId, volumeId);

		List<NodeVolumeSnapshotDetailResource> resources = new ArrayList<NodeVolumeSnapshotDetailResource>();
		for (NetappSnapshot snap : snapshots) {
			NodeVolumeSnapshotDetailResource resource = nodeVolumeSnapshotDetailAssembler.toResource(netappId, volumeId, snap);
			resources.add(resource);
		}

		return toResource(resources, queryOptions, links);
	}

	public NodeVolumeSnapshotsResource toCatalogResource(String netappId, String volumeId, NetappSnapshot[] snapshots,
			BaseQueryOptions queryOptions) {
		List<NodeVolumeSnapshotDetailResource> resources = new ArrayList<NodeVolumeSnapshotDetailResource>();
		for (NetappSnapshot snap : snapshots) {
			// Each item and the collection links get parameters derived from the same
			// queryOptions.
			NodeVolumeSnapshotDetailResource resource = nodeVolumeSnapshotDetailAssembler.toCatalogResource(netappId, volumeId, snap,
					netappProviderHelper.getCatalogRelatedRequestParams(queryOptions));
			resources.add(resource);
		}

		NodeVolumeSnapshotsResourceLinks links = new NodeVolumeSnapshotsResourceLinks();
		links.buildCatalogLinks(netappId, volumeId, netappProviderHelper.getCatalogRelatedRequestParams(queryOptions));

		return toResource(resources, queryOptions, links);
	}

	/**
	 * Shared tail of both paths. The links parameter is typed as the base class, so any links
	 * object can be passed, and queryOptions goes on unchanged to buildCollectionResource.
	 */
	public NodeVolumeSnapshotsResource toResource(List<NodeVolumeSnapshotDetailResource> resources, BaseQueryOptions queryOptions,
			BaseResourceLinks links) {
		NodeVolumeSnapshotsResource resource = new NodeVolumeSnapshotsResource();
		resource.setSnapshots(ResourceUtility.buildCollectionResource(resources, links, queryOptions, NetappController.class));

		return resource;
	}
}
