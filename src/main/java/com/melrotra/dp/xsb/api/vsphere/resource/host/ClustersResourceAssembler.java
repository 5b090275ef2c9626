/*
 * Turns a list of clusters into a JSON collection. Each cluster goes through
 * ClusterResourceAssembler with an rbac path worked out from its datacenter id. ResourceUtility
 * wraps the results with collection links, and a private ObjectMapper converts the collection to a
 * JsonNode. The mapper is created in init, so toResource needs that post-construct step to have
 * run first.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereCluster;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

public class ClustersResourceAssembler {

	@Autowired
	private ClusterResourceAssembler clusterResourceAssembler;

	@Autowired
	private VsphereRbac rbac;

	private ObjectMapper mapper;

	/**
	 * The mix-in is registered only on this private mapper, so ClustersResourceNameMixIn affects
	 * CollectionResource only in this output and not in other serializers.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, ClustersResourceNameMixIn.class);
	}

	public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions, List<VsphereCluster> vsphereClusters) {
		CollectionResource<ClusterResource> resource = buildClustersResource(vsphereClusters, vsphereId, queryOptions, vClient);
		return mapper.valueToTree(resource);
	}

	/**
	 * Loads every cluster of the client from the provider instead of using a caller-supplied list.
	 */
	public JsonNode toResource(VsphereClient vClient, String vsphereId, BaseQueryOptions queryOptions) {
		List<VsphereCluster> clusters = vClient.getVsphereProvider().getClusters(vClient);
		CollectionResource<ClusterResource> resource = buildClustersResource(clusters, vsphereId, queryOptions, vClient);
		return mapper.valueToTree(resource);
	}

	public CollectionResource<ClusterResource> buildClustersResource(List<VsphereCluster> clusters, String vsphereId, BaseQueryOptions queryOptions,
			VsphereClient vClient) {
		// An empty cluster list yields an empty collection that still carries its links.
		List<ClusterResource> resources = new ArrayList<>();
		// local datacenter cache shared across clusters while building rbac paths
		Map<String, VsphereDatacenter> localCache = new HashMap<>();
		for (VsphereCluster cluster : clusters) {
			resources.add(this.clusterResourceAssembler.toResource(cluster, vsphereId, queryOptions, this.rbac
					.toRbacPath(cluster.getDatacenterId(), vClient, localCache)));
		}
		ClustersResourceLinks links = new ClustersResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, queryOptions);

		return ResourceUtility.buildCollectionResource(resources, links, queryOptions, VsphereController.class);
	}

}
