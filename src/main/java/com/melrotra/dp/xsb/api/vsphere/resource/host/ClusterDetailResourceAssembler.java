/*
 * Builds the detailed view of one cluster. It loads the cluster from the provider when none is
 * passed, copies its fields into a ClusterDetailResource, then adds the vSphere id, an rbac path
 * derived from the datacenter, and a ClusterResourceLinks set. The shorter overload passes null
 * query options.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereCluster;

import org.springframework.beans.factory.annotation.Autowired;

public class ClusterDetailResourceAssembler {

	@Autowired
	private VsphereRbac rbac;

	public ClusterDetailResource toResource(VsphereClient vClient, String vsphereId, String datacenterId, String clusterId, VsphereCluster vsphereCluster) {
		return toResource(vClient, vsphereId, datacenterId, clusterId, null, vsphereCluster);
	}

	public ClusterDetailResource toResource(VsphereClient vClient, String vsphereId, String datacenterId, String clusterId, BaseQueryOptions queryOptions,
			VsphereCluster vsphereCluster) {

		// A caller that already holds the cluster skips the provider lookup; otherwise clusterId
		// is used to fetch it.
		if (vsphereCluster == null) {
			vsphereCluster = vClient.getVsphereProvider().getClusterById(vClient, clusterId);
		}
		ClusterDetailResource resource = ResourceUtility.buildResourceFromDomainObject(vsphereCluster, ClusterDetailResource.class);

		resource.setVsphereId(vsphereId);
		// The links use the id copied from the cluster, not the clusterId argument.
		String id = resource.getId();

		// When no datacenter id is given, the cluster's own datacenter id is used for both the
		// rbac path and the datacenter link.
		if (datacenterId == null) {
			datacenterId = vsphereCluster.getDatacenterId();
		}
		resource.setRbacPath(this.rbac.toRbacPath(datacenterId, vClient));

		ClusterResourceLinks links = new ClusterResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, datacenterId, id, queryOptions);
		resource.setLinks(links);

		return resource;
	}

}
