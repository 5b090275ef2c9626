/*
 * Holds the links serialized with a contents collection, extending the base vSphere link set with
 * per-type link fields exposed through getters and setters. The assembler creates one per response
 * and calls either buildLinks for folder-like listings or buildVappLinks for vApp sub-entities.
 * Each of these sets self and up plus one related link. The other fields stay null unless a caller
 * sets them.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.folder;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class FolderContentsResourceLinks extends VsphereBaseResourceLinks {

	private Link folder;
	private Link contents;
	private Link datacenter;
	private Link host;
	private Link vsphere;
	private Link datastores;
	private Link vms;
	private Link hosts;
	private Link vapp;
	private Link vsphererbacview;

	private static final String FOLDER = "folder";
	private static final String CONTENT = "content";
	private static final String VAPP = "vapp";
	private static final String SUBENTITY = "subentity";


	public FolderContentsResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}

	public Link getFolder() {
		return folder;
	}

	public void setFolder(Link folder) {
		this.folder = folder;
	}

	public Link getContents() {
		return contents;
	}

	public void setContents(Link contents) {
		this.contents = contents;
	}

	public Link getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(Link datacenter) {
		this.datacenter = datacenter;
	}

	public Link getHost() {
		return host;
	}

	public void setHost(Link host) {
		this.host = host;
	}

	/**
	 * Keeps its own vsphere link field and overrides the base accessors to read and write it.
	 */
	@Override
	public Link getVsphere() {
		return vsphere;
	}

	@Override
	public void setVsphere(Link vsphere) {
		this.vsphere = vsphere;
	}

	public Link getDatastores() {
		return datastores;
	}

	public void setDatastores(Link datastores) {
		this.datastores = datastores;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}

	public Link getHosts() {
		return hosts;
	}

	public void setHosts(Link hosts) {
		this.hosts = hosts;
	}

	public Link getVapp() {
		return vapp;
	}

	public void setVapp(Link vapp) {
		this.vapp = vapp;
	}

	/**
	 * All links are rooted at VsphereController, with the catalog request parameters from the base
	 * class appended as the last segment. For vsphereId v1 and folderId f1, self is
	 * <controller>/v1/folder/f1/content/<params>, while up and folder both target
	 * <controller>/v1/folder/f1/<params>.
	 */
	void  buildLinks(String vsphereId, String folderId, BaseQueryOptions queryOptions, boolean bRbacView) {
		String requestParams = this.getCatalogRelatedRequestParams(queryOptions);

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

		Link self  = controllerLink.slash(vsphereId).slash(FOLDER).slash(folderId).slash(CONTENT).slash(requestParams).withSelfRel();

		Link up  = controllerLink.slash(vsphereId).slash(FOLDER).slash(folderId).slash(requestParams).withRel("up");

		Link folderLink  = controllerLink.slash(vsphereId).slash(FOLDER).slash(folderId).slash(requestParams).withRel("related");

		this.setSelf(self);
		this.setUp(up);
		this.setFolder(folderLink);
		// Only datacenter listings pass true. The rbac view link is then the same Link object as
		// the folder link.
		if(bRbacView) {
			this.setVsphererbacview(folderLink);
		}
	}

	/**
	 * Same shape as buildLinks but under the vapp segment. Self is
	 * <controller>/<vsphereId>/vapp/<vappId>/subentity/<params>, and up and vapp both point at the
	 * vApp itself. No rbac view link is set.
	 */
	void  buildVappLinks(String vsphereId, String vappId, BaseQueryOptions queryOptions) {
		String requestParams = this.getCatalogRelatedRequestParams(queryOptions);

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

		Link self  = controllerLink.slash(vsphereId).slash(VAPP).slash(vappId).slash(SUBENTITY).slash(requestParams).withSelfRel();

		Link up  = controllerLink.slash(vsphereId).slash(VAPP).slash(vappId).slash(requestParams).withRel("up");

		Link vappLink = controllerLink.slash(vsphereId).slash(VAPP).slash(vappId).slash(requestParams).withRel("related");

		this.setSelf(self);
		this.setUp(up);
		this.setVapp(vappLink);
	}

	public Link getVsphererbacview() {
		return vsphererbacview;
	}

	public void setVsphererbacview(Link vsphererbacview) {
		this.vsphererbacview = vsphererbacview;
	}
}
