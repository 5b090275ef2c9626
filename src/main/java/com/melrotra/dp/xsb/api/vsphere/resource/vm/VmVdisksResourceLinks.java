/*
 * Builds the links for the list of virtual disks of one VM. Self is
 * <base>/{vsphereId}/vm/{vmId}/vdisk, and the up and vm links both point to the VM. Each link ends
 * in the catalog request parameters.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmVdisksResourceLinks
		extends VsphereBaseResourceLinks {

	private Link vm;
	
	private static final String VM = "vm";
	private static final String VDISK = "vdisk";

	public VmVdisksResourceLinks(String vsphereId,
			BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}



	public Link getVm() {
		return vm;
	}



	public void setVm(Link vm) {
		this.vm = vm;
	}



	/**
	 * Package-private and called after construction; the up and vm links share one URL and differ
	 * only by rel.
	 */
	void buildLinks(String vsphereId, String vmId, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(VDISK).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(requestParams).withRel("up");
		Link vmLink = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(requestParams).withRel("related");
		setSelf(self);
		setUp(up);
		setVm(vmLink);

	}
}
