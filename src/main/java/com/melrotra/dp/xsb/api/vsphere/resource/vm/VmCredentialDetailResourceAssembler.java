/*
 * Wraps one VmCredential in a detail resource, attaching the given RBAC path and links built from
 * the credential's vSphere, VM and credential ids.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.domain.VmCredential;

import java.util.HashMap;

public class VmCredentialDetailResourceAssembler {
	
	public VmCredentialDetailResource toResource(VmCredential credential, String rbacPath) {
		
		// The options are built from a fresh, empty map on every call.
		BaseQueryOptions queryOptions = new BaseQueryOptions(new HashMap<String, Object>());
		
		VmCredentialDetailResource resource = new VmCredentialDetailResource();
		resource.setVmCredential(credential);
		resource.setRbacPath(rbacPath);
		VmCredentialResourceLinks links = new VmCredentialResourceLinks(credential.getVsphereId(), queryOptions);
		links.buildLinks(credential.getVsphereId(), credential.getVmId(), credential.getId());
		resource.setLinks(links);
		return resource;
	}
	
	

}
