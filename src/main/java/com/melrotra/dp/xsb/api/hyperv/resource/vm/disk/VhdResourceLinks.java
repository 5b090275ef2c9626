/*
 * Builds the HATEOAS links for one Hyper-V VHD. buildLinks starts from the HypervController base
 * link, adds the host id, the "disk" segment and the URL-encoded file path, and stores self, up,
 * delete and related links through the inherited setSelf/setUp and this class's own setters.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * HATEOS Links for Hyper-V VHD resource 
 *
 */
public class VhdResourceLinks extends BaseResourceLinks {

	private static final String DISK = "disk";

	private Link deleteLink;
	private Link hyperv;

	@Override
	public void setDelete(Link deleteDisk) {
		this.deleteLink = deleteDisk;
	}

	public Link getDelete() {
		return deleteLink;
	}

	public Link getHyperv() {
		return hyperv;
	}

	public void setHyperv(Link hyperv) {
		this.hyperv = hyperv;
	}

	/**
	 * Example: hypervId h1 and a path that encodes to E give self <base>/h1/disk/E, up
	 * <base>/h1/disk, delete <base>/h1/disk/E and related <base>/h1.
	 */
	void buildLinks(String hypervId, String filePath) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervController.class);
		Link self = controllerLink.slash(hypervId).slash(DISK).slash(HypervUtil.encodeURL(filePath)).withSelfRel();
		Link up = controllerLink.slash(hypervId).slash(DISK).withRel("up");
		// This has the same href as self; only the rel "delete" tells the two apart.
		Link deleteDiskLink = controllerLink.slash(hypervId).slash(DISK).slash(HypervUtil.encodeURL(filePath)).withRel("delete");
		Link hypervLink = controllerLink.slash(hypervId).withRel("related");

		setSelf(self);
		setUp(up);
		setDelete(deleteDiskLink);
		setHyperv(hypervLink);
	}

}
