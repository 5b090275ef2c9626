/*
 * Holds the hypermedia links for a single VM resource and builds them from the host id, the VM id
 * and the VM's enabled state. buildLinks must be called after construction, since the link fields
 * stay null until it sets them; it is package-private and is called by VmResourceAssembler.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmResourceLinks extends BaseResourceLinks {

	private Link hyperv;
	private Link startVm;
	private Link turnOffVm;
	private Link shutdownVm;
	private Link snapshots;
	private Link createSnapshot;
	private Link disks;
	private Link detachDisk;
	
	/**
	 * Path segments shared by the VM, snapshot and disk URLs under the controller's base mapping.
	 */
	private final static String VM = "vm";
	private final static String SNAPSHOT = "snapshot";
	private final static String DISK = "disk";

	public Link getHyperv() {
		return hyperv;
	}

	public void setHyperv(Link hyperv) {
		this.hyperv = hyperv;
	}

	public Link getStartVm() {
		return startVm;
	}

	public void setStartVm(Link startVm) {
		this.startVm = startVm;
	}

	public Link getTurnOffVm() {
		return turnOffVm;
	}

	public void setTurnOffVm(Link turnOffVM) {
		this.turnOffVm = turnOffVM;
	}

	public Link getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(Link snapshots) {
		this.snapshots = snapshots;
	}

	public Link getCreateSnapshot() {
		return createSnapshot;
	}

	public void setCreateSnapshot(Link createSnapshot) {
		this.createSnapshot = createSnapshot;
	}

	public Link getShutdownVm() {
		return shutdownVm;
	}

	public void setShutdownVm(Link shutdownVm) {
		this.shutdownVm = shutdownVm;
	}
	
	public Link getDisks() {
		return disks;
	}

	public void setDisks(Link disks) {
		this.disks = disks;
	}

	
	public Link getDetachDisk() {
		return detachDisk;
	}

	public void setDetachDisk(Link detachDisk) {
		this.detachDisk = detachDisk;
	}
	
	
	/**
	 * Each link starts from the HypervController mapping; for hypervId h1 and id v1 the self link
	 * ends in h1/vm/v1 and the snapshots link in h1/vm/v1/snapshot.
	 */
	void buildLinks(String hypervId, String id, int enabledState) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervController.class);
		Link self = controllerLink.slash(hypervId).slash(VM).slash(id).withSelfRel();
		Link up = controllerLink.slash(hypervId).slash(VM).withRel("up");
		Link hypervLink = controllerLink.slash(hypervId).withRel("related");	
		// Action links append the query string to the id segment, giving h1/vm/v1?action=start,
		// and all share the rel action, so clients tell them apart by the field name.
		Link startVmLink = controllerLink.slash(hypervId).slash(VM).slash(id + "?action=start").withRel("action");
		Link turnOffVmLink = controllerLink.slash(hypervId).slash(VM).slash(id + "?action=turnOff").withRel("action");
		Link shutdownVmLink = controllerLink.slash(hypervId).slash(VM).slash(id + "?action=shutdown").withRel("action");
		Link snapshotsLink = controllerLink.slash(hypervId).slash(VM).slash(id).slash(SNAPSHOT).withRel("related");
		Link createSnapshotLink = controllerLink.slash(hypervId).slash(VM).slash(id + "?action=" + "createSnapshot").withRel("action");
		Link disksLink = controllerLink.slash(hypervId).slash(VM).slash(id)
				.slash(DISK).withRel("related");

		this.setSelf(self);
		this.setUp(up);
		this.setHyperv(hypervLink);

		// Only one group of power links is set: enabled state 3, marked offline, gets startVm,
		// while any other value gets turnOffVm and shutdownVm, leaving the other fields null.
		if (enabledState == 3) {
			this.setStartVm(startVmLink);// Offline
		} else {
			this.setTurnOffVm(turnOffVmLink); // Online
			this.setShutdownVm(shutdownVmLink);
		}
		this.setSnapshots(snapshotsLink);
		this.setCreateSnapshot(createSnapshotLink);
		this.setDisks(disksLink);
	}

}
