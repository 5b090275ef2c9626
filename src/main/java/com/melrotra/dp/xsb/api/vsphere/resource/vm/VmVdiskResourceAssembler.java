/*
 * Turns a vSphere virtual disk into a summary API resource, copying its fields and adding the
 * vSphere id, a byte capacity and links built from the vSphere, VM, disk and datastore ids. Unlike
 * the detail assembler, it computes no RBAC path itself and takes one from the caller.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;

public class VmVdiskResourceAssembler {

	public VmVdiskResource toResource(VsphereClient vClient, VsphereVdisk vdisk, String vsphereId, String vmId, BaseQueryOptions queryOptions, String rbacPath) {
		VmVdiskResource resource= ResourceUtility.buildResourceFromDomainObject(vdisk, VmVdiskResource.class);
		resource.setVsphereId(vsphereId);
		// Derive the capacity in bytes from the KB value when it is not set
		if (resource.getCapacityInBytes() == null) {
			resource.setCapacityInBytes(vdisk.getCapacityInKB() * 1024L);
		}
		String id = resource.getId();
		String datastoreId = vdisk.getDatastoreId();
				
		VmVdiskResourceLinks links = new VmVdiskResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, vmId, id, datastoreId, queryOptions);
		
		// A path copied from the disk is kept; rbacPath fills in only when that path is null or
		// empty.
		if (resource.getRbacPath() == null || resource.getRbacPath().isEmpty()) {
			resource.setRbacPath(rbacPath);
		}
		
		resource.setLinks(links);
		return resource;
	}
	
}
