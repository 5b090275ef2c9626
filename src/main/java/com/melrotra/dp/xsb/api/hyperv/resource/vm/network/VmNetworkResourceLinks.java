/*
 * Builds the links for one VM network adapter. Self and delete both point at the adapter's own
 * URL, up at the adapter list and hyperv at the host entry. buildLinks is package-private;
 * VmNetworkDetailResourceAssembler calls it once the adapter's InstanceID is known.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.network;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervUtil;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmNetworkResourceLinks extends BaseResourceLinks {

	private static final String VM = "vm";
	private static final String NETWORK = "network";

	private Link hyperv;

	public Link getHyperv() {
		return hyperv;
	}

	public void setHyperv(Link hyperv) {
		this.hyperv = hyperv;
	}

	void buildLinks(String hypervId, String vmId, String vmNetworkId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervController.class);
		// Only the adapter id goes through HypervUtil.encodeURL; hypervId and vmId enter the path
		// as given.
		String encodeVmNetworkId = HypervUtil.encodeURL(vmNetworkId);
		Link hypervLink = controllerLink.slash(hypervId).withRel("related");
		Link self;
		Link up;
		Link deleteLink;
		// With hypervId "h1" and vmId "v1", self and delete are .../h1/vm/v1/network/ followed by
		// the encoded id, and up is .../h1/vm/v1/network. A null or empty vmId drops the vm
		// segments, giving .../h1/network/ plus the encoded id, with up .../h1/network. Unlike the
		// disk links, up here points at the list, not the VM.
		if (vmId != null && !vmId.isEmpty()) {
			self = controllerLink.slash(hypervId).slash(VM).slash(vmId).slash(NETWORK).slash(encodeVmNetworkId)
					.withSelfRel();
			up = controllerLink.slash(hypervId).slash(VM).slash(vmId).slash(NETWORK).withRel("up");
			deleteLink = controllerLink.slash(hypervId).slash(VM).slash(vmId).slash(NETWORK).slash(encodeVmNetworkId)
					.withRel("delete");
		} else {
			self = controllerLink.slash(hypervId).slash(NETWORK).slash(encodeVmNetworkId).withSelfRel();
			up = controllerLink.slash(hypervId).slash(NETWORK).withRel("up");
			deleteLink = controllerLink.slash(hypervId).slash(NETWORK).slash(encodeVmNetworkId).withRel("delete");
		}
		this.setSelf(self);
		this.setUp(up);
		this.setDelete(deleteLink);
		this.setHyperv(hypervLink);
	}
}
