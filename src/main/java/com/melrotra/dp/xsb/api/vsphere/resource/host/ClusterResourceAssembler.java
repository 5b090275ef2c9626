/*
 * Converts a VsphereCluster domain object into a ClusterResource, stamping it with the vSphere id
 * and RBAC path and attaching navigation links.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.host;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereCluster;

public class ClusterResourceAssembler {
	

	public ClusterResource toResource(VsphereCluster vsphereCluster, String vsphereId, BaseQueryOptions queryOptions, String rbacPath) {
		ClusterResource resource = ResourceUtility.buildResourceFromDomainObject(vsphereCluster, ClusterResource.class);
		resource.setVsphereId(vsphereId);
		resource.setRbacPath(rbacPath);
		// The id is read from the built resource, not the domain object, so the links use whatever
		// the copy step put there.
		String id = resource.getId();
		String datacenterId = vsphereCluster.getDatacenterId();
		
		ClusterResourceLinks links = new ClusterResourceLinks(vsphereId, queryOptions);
		// Links are keyed by vSphere, datacenter and cluster ids.
		links.buildLinks(vsphereId, datacenterId, id, queryOptions);
		resource.setLinks(links);
		
		return resource;
	}
}
