/*
 * Holds the links serialized with one folder's detail resource, extending the base vSphere link
 * set with fields for contents, datacenter, hosts, datastores, VMs and the parent folder.
 * FolderDetailResourceAssembler creates one per folder and fills it through buildLinks, which
 * never sets hosts.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.folder;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class FolderResourceLinks extends VsphereBaseResourceLinks {

	private Link contents;
	private Link datacenter;
	private Link hosts;
	private Link datastores;
	private Link vms;
	private Link folder;

	private static final String DATACENTER = "datacenter";
	private static final String DATASTORE = "datastore";
	private static final String VM = "vm";

	public FolderResourceLinks( String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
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

	public Link getHosts() {
		return hosts;
	}

	public void setHosts(Link hosts) {
		this.hosts = hosts;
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

	public Link getFolder() {
		return folder;
	}

	public void setFolder(Link folder) {
		this.folder = folder;
	}

	/**
	 * Every link is rooted at VsphereController, with the catalog request parameters appended
	 * last. For folder f1 in vsphere v1, self is <controller>/v1/folder/f1/<params>, and contents,
	 * datastores and vms add content, datastore and vm after f1. All links except self use the
	 * "related" rel.
	 */
	void buildLinks(String id, String vsphereId, String datacenterId, String parentFolderId, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash("folder").slash(id).slash(requestParams).withSelfRel();

		Link contentsLink = controllerLink.slash(vsphereId).slash("folder").slash(id).slash("content").slash(requestParams).withRel("related");

		Link  datacenterLink = controllerLink.slash(vsphereId).slash(DATACENTER).slash(datacenterId).slash(requestParams).withRel("related");

		Link datastoresLink = controllerLink.slash(vsphereId).slash("folder").slash(id).slash(DATASTORE).slash(requestParams).withRel("related");

		Link vmsLink = controllerLink.slash(vsphereId).slash("folder").slash(id).slash(VM).slash(requestParams).withRel("related");

		Link folderLink = controllerLink.slash(vsphereId).slash("folder").slash(parentFolderId).slash(requestParams).withRel("related");

		this.setSelf(self);

		// The datacenter link is always built but attached only when the folder has a datacenter
		// id, so it stays null otherwise.
		if(datacenterId != null) {
			this.setDatacenter(datacenterLink);
		}
		this.setDatastores(datastoresLink);
		this.setVms(vmsLink);
		this.setContents(contentsLink);
		// Unlike the datacenter link, the parent folder link is attached unconditionally,
		// including when parentFolderId is null.
		this.setFolder(folderLink);
	}

}
