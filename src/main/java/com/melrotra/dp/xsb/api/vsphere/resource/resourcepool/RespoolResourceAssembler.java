/*
 * Turns one VsphereRespool into a RespoolResource: a generic field copy, then the server id and
 * the caller's rbac path, then links built from the server id and the pool's own id.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.resourcepool;

import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRespool;

/**
 * Builds one resource pool entry of a collection, with the rbac path the caller gives.
 */
public class RespoolResourceAssembler {

	public RespoolResource toResource(VsphereClient vClient, VsphereRespool respool, String vsphereId, String rbacPath) {
		RespoolResource resource = ResourceUtility.buildResourceFromDomainObject(respool, RespoolResource.class);
		resource.setVsphereId(vsphereId);
		// Taken as given and never computed here, unlike the snapshot and VM assemblers.
		resource.setRbacPath(rbacPath);
		RespoolResourceLinks links = new RespoolResourceLinks();
		links.buildLinks(vsphereId, respool.getId());
		resource.setLinks(links);
		return resource;
	}
}
