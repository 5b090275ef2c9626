/*
 * Builds HATEOAS links for one virtual disk in one of two URL layouts. buildLinks URL-encodes the
 * disk id and uses VM-scoped paths when a VM id is given, or host-level disk paths otherwise. It
 * stores self, up, detach and related links through the inherited setSelf/setUp and the local
 * setters.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * HATEOAS links for Hyper-V virtual disk resource
 *
 */
public class VmDiskResourceLinks extends BaseResourceLinks {

	private Link detach;
	private Link hyperv;

	private static final String VM = "vm";
	private static final String DISK = "disk";

	/**
	 * SetDetachDisk
	 * 
	 * @param detachDisk
	 */
	public void setDetach(Link detachDisk) {
		this.detach = detachDisk;
	}

	/**
	 * GetDetachDisk
	 * 
	 * @return
	 */
	public Link getDetach() {
		return detach;
	}

	public Link getHyperv() {
		return hyperv;
	}

	public void setHyperv(Link hyperv) {
		this.hyperv = hyperv;
	}

	/**
	 * buildLinks
	 * 
	 * @param hypervId
	 * @param vmId
	 * @param vmDiskId
	 */
	public void buildLinks(String hypervId, String vmId, String vmDiskId) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervController.class);

		// Only the disk id is encoded; hypervId and vmId are slashed in as given.
		String encodeVmDiskId = HypervUtil.encodeURL(vmDiskId);
		Link self;
		Link up;
		Link detachDiskLink;
		// The related link points at the host and is the same in both layouts.
		Link hypervLink = controllerLink.slash(hypervId).withRel("related");
		
		// Null and empty vmId are both treated as absent. With h1, "" and d1 the links become self
		// <base>/h1/disk/d1 and up <base>/h1/disk.
		if (null != vmId && !vmId.isEmpty()) {
			self = controllerLink.slash(hypervId).slash(VM).slash(vmId).slash(DISK).slash(encodeVmDiskId).withSelfRel();
			up = controllerLink.slash(hypervId).slash(VM).slash(vmId).slash(DISK).withRel("up");
			// The detach query is appended to the encoded id before slashing, so detach is the
			// self path plus "?action=detach" under rel "action".
			detachDiskLink = controllerLink.slash(hypervId).slash(VM).slash(vmId).slash(DISK).slash(encodeVmDiskId + "?action=detach").withRel("action");
		} else {
			self = controllerLink.slash(hypervId).slash(DISK).slash(encodeVmDiskId).withSelfRel();
			up = controllerLink.slash(hypervId).slash(DISK).withRel("up");
			detachDiskLink = controllerLink.slash(hypervId).slash(DISK).slash(encodeVmDiskId+ "?action=detach").withRel("action");
		}
		
		setSelf(self);
		setUp(up);
		setDetach(detachDiskLink);
		setHyperv(hypervLink);
	}

}
