/*
 * Turns one vSphere virtual disk into a detailed API resource. toResource loads the disk through
 * the client's provider when the caller passes none, reads the owning VM id from it, and hands off
 * to buildVmVdiskResource. That method copies the disk's fields into the resource, then adds the
 * vSphere id, a byte capacity, an RBAC path from the injected VsphereRbac, and links to related
 * resources.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;

import org.springframework.beans.factory.annotation.Autowired;

public class VmVdiskDetailResourceAssembler {

	/**
	 * Spring sets this field by injection, so buildVmVdiskResource needs an instance obtained from
	 * the container.
	 */
	@Autowired
	private VsphereRbac rbac;
	
	
	public VmVdiskDetailResource toResource(VsphereClient vClient, String vsphereId, String vmVdiskId, BaseQueryOptions queryOptions, VsphereVdisk vdisk) {
		if (vdisk == null) {
			// Looks the disk up by vmVdiskId; a caller that passes a disk skips this provider
			// call.
			vdisk = vClient.getVsphereProvider().getVirtualDiskById(vClient, vmVdiskId);
		}
		String vmId = vdisk.getVmId();
		return buildVmVdiskResource(vdisk, vsphereId, vmId, vmVdiskId, queryOptions, vClient);
	}
	

	public VmVdiskDetailResource buildVmVdiskResource(VsphereVdisk vdisk, String vsphereId, String vmId, String vmVdiskId, BaseQueryOptions queryOptions, VsphereClient vClient) {
		VmVdiskDetailResource resource= ResourceUtility.buildResourceFromDomainObject(vdisk, VmVdiskDetailResource.class);
		resource.setVsphereId(vsphereId);
		// Derive the capacity in bytes from the KB value when it is not set
		if (resource.getCapacityInBytes() == null) {
			// For example, 4096 KB becomes 4,194,304 bytes; the long literal makes the
			// multiplication run in long arithmetic.
			resource.setCapacityInBytes(vdisk.getCapacityInKB() * 1024L);
		}
		
		// The resource's id, as copied from the disk, serves as the disk id in the links.
		String id = resource.getId();
		String datastoreId = vdisk.getDatastoreId();
		
		resource.setRbacPath(rbac.toRbacPath(vdisk, vClient));
		
		VmVdiskResourceLinks links = new VmVdiskResourceLinks(vsphereId, queryOptions);
		links.buildLinks(vsphereId, vmId, id, datastoreId, queryOptions);
		resource.setLinks(links);
		
		return resource;
	}
}
