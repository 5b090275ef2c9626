/*
 * Converts one vSphere datastore file into a VmdkResource. Fields are copied from the domain
 * object, then the resource gets the vSphere id, links built from that id and its own id, and the
 * RBAC path.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreFile;

public class VmdkResourceAssembler {

	public VmdkResourceAssembler () {

	}

	public VmdkResource toResource(VsphereClient vClient, VsphereDatastoreFile vsphereDsFile, String vsphereId, String rbacPath) {

		VmdkResource resource = ResourceUtility.buildResourceFromDomainObject(vsphereDsFile, VmdkResource.class);

		resource.setVsphereId(vsphereId);	
		// The id is read after the copy because the links need the id taken from the domain
		// object.
		String id = resource.getId();	

		VmdkResourceLinks links = new VmdkResourceLinks();
		links.buildLinks(vsphereId , id, null, null);
		resource.setLinks(links);	
		resource.setRbacPath(rbacPath);		
		return resource;
	}

}
