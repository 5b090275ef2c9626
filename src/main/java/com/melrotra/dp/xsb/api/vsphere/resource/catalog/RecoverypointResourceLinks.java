/*
 * Holds the links for one recovery point. The self and up links are built from the controller
 * base, and five snapshot links are taken as given from the domain object. The assembler creates
 * the instance with the vSphere id and query options and must then call buildLinks once before the
 * links are read.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class RecoverypointResourceLinks extends VsphereBaseResourceLinks {
	public RecoverypointResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId,queryOptions);
	}
	/**
	 * These five links are not built here. buildLinks copies them unchanged from the recovery
	 * point, so each stays null when the domain object has none.
	 */
	Link netappSnapshots;
	Link ibmFlashCopies;
	Link vmSnapshots;
	Link cloudSnapshots;
	Link storageSnapshots;
	
	public Link getNetappSnapshots() {
		return netappSnapshots;
	}

	public void setNetappSnapshots(Link netappSnapshots) {
		this.netappSnapshots = netappSnapshots;
	}

	public Link getVmSnapshots() {
		return vmSnapshots;
	}

	public void setVmSnapshots(Link vmSnapshots) {
		this.vmSnapshots = vmSnapshots;
	}

	public Link getIbmFlashCopies() {
		return ibmFlashCopies;
	}

	public void setIbmFlashCopies(Link ibmFlashCopies) {
		this.ibmFlashCopies = ibmFlashCopies;
	}
	public Link getCloudSnapshots() {
		return cloudSnapshots;
	}

	public void setCloudSnapshots(Link cloudSnapshots) {
		this.cloudSnapshots = cloudSnapshots;
	}
	
	public Link getStorageSnapshots() {
		return storageSnapshots;
	}

	public void setStorageSnapshots(Link storageSnapshots) {
		this.storageSnapshots = storageSnapshots;
	}
	
	/**
	 * This is the path segment used in both the self link and the up link.
	 */
	public static String RECOVERYPOINT = "recoverypoint";
	
	/**
	 * resourceType and objectId describe the parent listing, while id is the recovery point
	 * itself. Keeping them apart lets the up link point back to the collection the point came
	 * from.
	 */
	void buildLinks(String vsphereId,String resourceType,String id,String objectId,BaseQueryOptions queryOptions,Object netappSnapshotsLink,
			Object vmSnapshotsLink,Object ibmFlashCopiessLink,Object cloudSnapshotsLink, Object storageSnapshotsLink) {
		
		// The returned string is appended as the last slash segment of the up link only.
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		
		// The self link carries no request params. For vsphereId "v1" and id "rp7" it is
		// {controller}/v1/recoverypoint/rp7.
		Link self = controllerLink.slash(vsphereId).slash(RECOVERYPOINT).slash(id).withSelfRel();
		// Uses resourceType followed by the parent object's id. For example, type "vm" and object
		// id "vm1" give /v1/vm/vm1/recoverypoint plus the catalog query parameters.
		Link up = controllerLink.slash(vsphereId).slash(resourceType).slash(objectId).slash(RECOVERYPOINT).slash(requestParams).withRel("up");
		
		setSelf(self);
		setUp(up);
		// Each cast passes null through unchanged, but a value of any other type fails here with
		// ClassCastException.
		setNetappSnapshots((Link) netappSnapshotsLink);
		setIbmFlashCopies((Link)ibmFlashCopiessLink);
		setVmSnapshots((Link)vmSnapshotsLink);
		setCloudSnapshots((Link)cloudSnapshotsLink);
		setStorageSnapshots((Link)storageSnapshotsLink);
	}
}
