/*
 * Builds and holds the links for one virtual disk. buildLinks makes URLs under the vdisk path of a
 * live vSphere, each ending in the catalog request parameters. buildVersionLinks makes only a self
 * link under the version path and a related link to the vSphere root. Fields the chosen method
 * does not set keep their earlier values.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmVdiskResourceLinks extends VsphereBaseResourceLinks{
	
	private Link datastore;
	private Link vm;
	/**
	 * vm is the single VM passed in as owner; vms is the collection of VMs reached through this
	 * disk's own path.
	 */
	private Link vms;
	
	private static final String DATASTORE = "datastore";
	private static final String VM = "vm";
	private static final String VDISK = "vdisk";
	private static final String VERSION = "version";

	public VmVdiskResourceLinks(String vsphereId, BaseQueryOptions queryOptions){
		super(vsphereId, queryOptions);
	}

	public Link getDatastore() {
		return datastore;
	}

	public void setDatastore(Link datastore) {
		this.datastore = datastore;
	}

	public Link getVm() {
		return vm;
	}

	public void setVm(Link vm) {
		this.vm = vm;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}
	
	/**
	 * Package-private, so only callers in this package can build these links. Example: vsphereId
	 * v1, vmId vm7 and id d3 give self <base>/v1/vdisk/d3 and vms <base>/v1/vdisk/d3/vm, plus the
	 * request-params segment. The up and vm links share one URL and differ only in rel.
	 */
	void buildLinks(String vsphereId, String vmId, String id,
			String datastoreId, BaseQueryOptions queryOptions) {
			String requestParams = getCatalogRelatedRequestParams(queryOptions);
		
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(VDISK).slash(id).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(requestParams).withRel("up");
		Link datastoreLink = controllerLink.slash(vsphereId).slash(DATASTORE).slash(datastoreId).slash(requestParams).withRel("related");
		Link vmLink = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(requestParams).withRel("related");
		Link vmsLink = controllerLink.slash(vsphereId).slash(VDISK).slash(id).slash(VM).slash(requestParams).withRel("related");
		setSelf(self);
		setUp(up);
		setDatastore(datastoreLink);
		setVm(vmLink);
		setVms(vmsLink);

	}
	
	
	/**
	 * Adds no request parameters; vsphere is set through an inherited setter, and datastore, vm
	 * and vms are left untouched.
	 */
	public void buildVersionLinks(String vsphereId, String id) {
		
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(VERSION).slash(id).withSelfRel();
		Link vsphere = controllerLink.slash(vsphereId).withRel("related");
		
		setSelf(self);
		setVsphere(vsphere);
	}
}
