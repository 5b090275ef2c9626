/*
 * Builds the hypermedia links attached to one entry of a vSphere folder-content listing, filling a
 * different subset of links for each kind of entry: folder, datastore cluster, datacenter, VM,
 * vApp, resource pool, datastore, host, cluster or virtual disk. Each package-private build method
 * turns the query options into a request-parameter path segment with the inherited
 * getCatalogRelatedRequestParams, starts from the VsphereController base link, appends path
 * segments, and stores the results through setters. The VM and datastore builders fill a temporary
 * VmResourceLinks or DatastoreResourceLinks and copy selected links from it. Links that a builder
 * does not set stay null, and calling a second builder on the same instance overwrites shared
 * links while keeping those the first call set.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.folder;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.resource.datastore.DatastoreResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.resource.vm.VmResourceLinks;

import java.util.Properties;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Holds one nullable Link per relation of a folder-content entry; self and up are set through
 * setters of the superclass, while every other relation has its field and accessors here.
 */
public class FolderContentResourceLinks extends VsphereBaseResourceLinks {

	private Link parent;

	private Link contents;

	private Link datacenter;

	private Link datastores;

	private Link hosts;

	private Link vms;

	private Link snapshots;

	private Link vdisks;

	private Link vnics;

	private Link networks;

	private Link folder;

	private Link vapps;

	/**
	 * The three vsphere*view links mark the listing to open for the VM, storage and host views;
	 * several builders give them identical URLs and only differ in which of them they set.
	 */
	private Link vspherevmview;

	private Link vspherestorageview;

	private Link vspherehostview;

	/**
	 * In most builders this reuses one of the view links; only buildDatacenterLinks gives it its
	 * own URL, and buildRespoolLinks, buildHostLinks and buildVdiskLinks leave it unset.
	 */
	private Link vsphererbacview;

	private Link recoverypoints;
	
	private Link versions;

	/**
	 * Only passes the arguments to the superclass; every link stays null until a build method
	 * runs.
	 */
	public FolderContentResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
		super(vsphereId, queryOptions);
	}

	public Link getParent() {
		return parent;
	}

	public void setParent(Link parent) {
		this.parent = parent;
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

	public Link getDatastores() {
		return datastores;
	}

	public void setDatastores(Link datastores) {
		this.datastores = datastores;
	}

	public Link getHosts() {
		return hosts;
	}

	public void setHosts(Link hosts) {
		this.hosts = hosts;
	}

	public Link getVms() {
		return vms;
	}

	public void setVms(Link vms) {
		this.vms = vms;
	}

	public Link getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(Link snapshots) {
		this.snapshots = snapshots;
	}

	public Link getVdisks() {
		return vdisks;
	}

	public void setVdisks(Link vdisks) {
		this.vdisks = vdisks;
	}

	public Link getVnics() {
		return vnics;
	}

	public void setVnics(Link vnics) {
		this.vnics = vnics;
	}

	public Link getNetworks() {
		return networks;
	}

	public void setNetworks(Link networks) {
		this.networks = networks;
	}

	public Link getFolder() {
		return folder;
	}

	public void setFolder(Link folder) {
		this.folder = folder;
	}

	public Link getVapps() {
		return vapps;
	}

	public void setVapps(Link vapps) {
		this.vapps = vapps;
	}

	public Link getVspherevmview() {
		return vspherevmview;
	}

	public void setVspherevmview(Link vspherevmview) {
		this.vspherevmview = vspherevmview;
	}

	public Link getVspherestorageview() {
		return vspherestorageview;
	}

	public void setVspherestorageview(Link vspherestorageview) {
		this.vspherestorageview = vspherestorageview;
	}

	public Link getVspherehostview() {
		return vspherehostview;
	}

	public void setVspherehostview(Link vspherehostview) {
		this.vspherehostview = vspherehostview;
	}

	public Link getRecoverypoints() {
		return recoverypoints;
	}

	public void setRecoverypoints(Link recoverypoints) {
		this.recoverypoints = recoverypoints;
	}

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}

	/**
	 * Links for a folder entry, where folderType picks the extra links: for example vsphereId
	 * "v1", id "f2" and folderType "vm" give self v1/folder/f2/ plus the request parameters, set
	 * datacenter, the VM view and the RBAC view, and leave the storage and host views null. The
	 * comparison is case-sensitive, an unmatched type gets only self, up, contents and parent, and
	 * a null folderType throws NullPointerException at the first equals.
	 */
	void buildFolderLinks(String vsphereId, String id, String parentFolderId, String datacenterId, String folderType,
			BaseQueryOptions queryOptions) {
		// The request parameters are computed once and appended as the last path segment of every
		// link built below, so all links carry the same catalog options.
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		// linkTo on the controller class gives the base URI of its class-level mapping; every
		// slash call below returns a new builder, so the base is reused unchanged.
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash("folder").slash(id).slash(requestParams)
				.withSelfRel();
		// up and parent both use parentFolderId; up goes to the parent folder's content listing,
		// while parent goes to the parent folder itself.
		Link up = controllerLink.slash(vsphereId).slash("folder").slash(parentFolderId)
				.slash("content").slash(requestParams).withRel("up");
		Link parentLink = controllerLink.slash(vsphereId).slash("folder").slash(parentFolderId)
				.slash(requestParams).withRel("related");
		Link datacenterLink = controllerLink.slash(vsphereId).slash("datacenter").slash(datacenterId)
				.slash(requestParams).withRel("related");
		
		// folder content with id from path parameter
		Link contentsLink = controllerLink.slash(vsphereId).slash("folder").slash(id)
				.slash("content").slash(requestParams).withRel("related");

		// folder content view
		Link vspherevmviewLink = controllerLink.slash(vsphereId).slash("folder").slash(id)
				.slash("content").slash(requestParams).withRel("view");

		// folder content view
		Link vspherestorageviewLink = controllerLink.slash(vsphereId).slash("folder").slash(id)
				.slash("content").slash(requestParams).withRel("view");

		// folder content view
		Link vspherehostviewLink = controllerLink.slash(vsphereId).slash("folder").slash(id)
				.slash("content").slash(requestParams).withRel("view");
		this.setSelf(self);
		this.setUp(up);
		this.setContents(contentsLink);
		this.setParent(parentLink);
		// A datacenter-type folder sets all three views but no datacenter link, while the vm,
		// datastore and host types set the datacenter link and only the matching view.
		if (folderType.equals("datacenter")) {
			this.setVspherevmview(vspherevmviewLink);
			this.setVspherestorageview(vspherestorageviewLink);
			this.setVspherehostview(vspherehostviewLink);
			// The RBAC view reuses the VM view link, so both serialize to the same folder content
			// URL.
			this.setVsphererbacview(vspherevmviewLink);
		} else if (folderType.equals("vm")) {
			this.setDatacenter(datacenterLink);
			this.setVspherevmview(vspherevmviewLink);
			this.setVsphererbacview(vspherevmviewLink);
		} else if (folderType.equals("datastore")) {
			this.setDatacenter(datacenterLink);
			this.setVspherestorageview(vspherestorageviewLink);
			this.setVsphererbacview(vspherestorageviewLink);
		} else if (folderType.equals("host")) {
			this.setDatacenter(datacenterLink);
			this.setVspherehostview(vspherehostviewLink);
			this.setVsphererbacview(vspherehostviewLink);
		}
	}

	/**
	 * Self sits under the datastorecluster path, but contents and the storage view point to
	 * folder/{id}/content, so the cluster's children are listed through the folder endpoint with
	 * the same id.
	 */
	void buildDatastoreClusterLinks(String vsphereId, String id, String parentFolderId, String datacenterId,
			BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash("datastorecluster").slash(id)
				.slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash("folder").slash(parentFolderId)
				.slash("content").slash(requestParams).withRel("up");
		Link parentLink = controllerLink.slash(vsphereId).slash("folder").slash(parentFolderId)
				.slash(requestParams).withRel("related");
		Link datacenterLink = controllerLink.slash(vsphereId).slash("datacenter").slash(datacenterId)
				.slash(requestParams).withRel("related");
		Link contentsLink = controllerLink.slash(vsphereId).slash("folder").slash(id)
				.slash("content").slash(requestParams).withRel("related");

		// folder content view
		Link vspherestorageviewLink = controllerLink.slash(vsphereId).slash("folder").slash(id)
				.slash("content").slash(requestParams).withRel("view");

		this.setSelf(self);
		this.setUp(up);
		this.setContents(contentsLink);
		this.setParent(parentLink);
		// Unlike buildFolderLinks, the datacenter link is always set here, because there is no
		// folder type to branch on.
		this.setDatacenter(datacenterLink);
		this.setVspherestorageview(vspherestorageviewLink);
		this.setVsphererbacview(vspherestorageviewLink);
	}

	/**
	 * Links for a datacenter entry; datacenterFolderIds maps the keys vm, datastore and host to
	 * the ids of the datacenter's root folders, and the three views open those folders' content
	 * listings.
	 */
	void buildDatacenterLinks(String vsphereId, String id, Properties datacenterFolderIds,
			BaseQueryOptions queryOptions) {

		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash("datacenter").slash(id).slash(requestParams)
				.withSelfRel();
		// up has no id segment, so it points to the datacenter collection of the vSphere instance
		// rather than to a parent folder.
		Link up = controllerLink.slash(vsphereId).slash("datacenter").slash(requestParams)
				.withRel("up");
		Link contentsLink = controllerLink.slash(vsphereId).slash("datacenter").slash(id)
				.slash("content").slash(requestParams).withRel("related");
		Link datastoresLink = controllerLink.slash(vsphereId).slash("datacenter").slash(id)
				.slash("datastore").slash(requestParams).withRel("related");
		Link vmsLink = controllerLink.slash(vsphereId).slash("datacenter").slash(id)
				.slash("vm").slash(requestParams).withRel("related");
		Link hostsLink = controllerLink.slash(vsphereId).slash("datacenter").slash(id)
				.slash("host").slash(requestParams).withRel("related");
		this.setSelf(self);
		this.setUp(up);
		this.setDatastores(datastoresLink);
		this.setVms(vmsLink);
		this.setHosts(hostsLink);
		this.setContents(contentsLink);

		// folder content view
		String vmFolderId = datacenterFolderIds.getProperty("vm", "");
		// A missing key in datacenterFolderIds yields the empty-string default instead of null, so
		// the view links are still built for that key.
		String datastoreFolderId = datacenterFolderIds.getProperty("datastore", "");
		String hostFolderId = datacenterFolderIds.getProperty("host", "");
		Link vspherevmviewLink = controllerLink.slash(vsphereId).slash("folder").slash(vmFolderId)
				.slash("content").slash(requestParams).withRel("view");
		Link vspherestorageviewLink = controllerLink.slash(vsphereId).slash("folder")
				.slash(datastoreFolderId).slash("content").slash(requestParams)
				.withRel("view");
		Link vspherehostviewLink = controllerLink.slash(vsphereId).slash("folder").slash(hostFolderId)
				.slash("content").slash(requestParams).withRel("view");
		// The only link built here without the request parameters; its last segment carries the
		// literal query rbacfilter=true, and it uses rel related rather than view.
		Link vsphererbacviewLink = controllerLink.slash(vsphereId).slash("datacenter").slash(id)
				.slash("content?rbacfilter=true").withRel("related");
		this.setVspherevmview(vspherevmviewLink);
		this.setVspherestorageview(vspherestorageviewLink);
		this.setVspherehostview(vspherehostviewLink);
		this.setVsphererbacview(vsphererbacviewLink);
	}

	/**
	 * datacenterId comes before id in this signature, unlike the folder builders, and is passed to
	 * VmResourceLinks.buildLinks in the same order.
	 */
	void buildVmLinks(String vsphereId, String datacenterId, String id, String parentFolderId,
			BaseQueryOptions queryOptions) {

		// create a temporary VmResourceLinks object to build links
		VmResourceLinks vmLinks = new VmResourceLinks(vsphereId, queryOptions);
		// The temporary VmResourceLinks supplies self, up and the VM-specific links copied below;
		// it is dropped after this method, so only the copied links remain.
		vmLinks.buildLinks(vsphereId, datacenterId, id, parentFolderId, queryOptions);
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		// Parent and contents are built under the vm path rather than folder, so parentFolderId is
		// placed in a vm URL here.
		Link parentLink = controllerLink.slash(vsphereId).slash("vm").slash(parentFolderId)
				.slash(requestParams).withRel("related");
		Link contentsLink = controllerLink.slash(vsphereId).slash("vm").slash(id)
				.slash("content").slash(requestParams).withRel("related");

		// vm content view
		Link vspherevmviewLink = controllerLink.slash(vsphereId).slash("vm").slash(id).slash("content").slash(requestParams).withRel("view");
		// Copying happens after the temporary object is fully built; any link VmResourceLinks
		// leaves null is copied as null.
		this.setSelf(vmLinks.getSelf());
		this.setUp(vmLinks.getUp());
		this.setSnapshots(vmLinks.getSnapshots());
		this.setDatastores(vmLinks.getDatastores());
		this.setVdisks(vmLinks.getVdisks());
		this.setVnics(vmLinks.getVnics());
		this.setNetworks(vmLinks.getNetworks());
		this.setDatacenter(vmLinks.getDatacenter());
		this.setFolder(vmLinks.getFolder());
		this.setContents(contentsLink);
		this.setParent(parentLink);
		this.setVspherevmview(vspherevmviewLink);
		this.setVsphererbacview(vspherevmviewLink);
	}

	/**
	 * Links for a vApp entry: self, parent and the child links use the vapp path, but up returns
	 * to the containing folder's content listing.
	 */
	void buildVappLinks(String vsphereId, String id, String parentFolderId, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash("vapp").slash(id).slash(requestParams)
				.withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash("folder").slash(parentFolderId)
				.slash("content").slash(requestParams).withRel("up");
		Link parentLink = controllerLink.slash(vsphereId).slash("vapp").slash(parentFolderId)
				.slash(requestParams).withRel("related");
		// Contents and the VM view share the URL vapp/{id}/subentity and differ only in rel.
		Link contentsLink = controllerLink.slash(vsphereId).slash("vapp").slash(id)
				.slash("subentity").slash(requestParams).withRel("related");
		Link vspherevmviewLink = controllerLink.slash(vsphereId).slash("vapp").slash(id)
				.slash("subentity").slash(requestParams).withRel("view");
		Link datastoresLink = controllerLink.slash(vsphereId).slash("vapp").slash(id)
				.slash("datastore").slash(requestParams).withRel("related");
		Link vmsLink = controllerLink.slash(vsphereId).slash("vapp").slash(id).slash("vm")
				.slash(requestParams).withRel("related");
		Link vappsLink = controllerLink.slash(vsphereId).slash("vapp").slash(id)
				.slash("vapp").slash(requestParams).withRel("related");
		this.setSelf(self);
		this.setUp(up);
		this.setContents(contentsLink);
		this.setParent(parentLink);
		this.setVspherevmview(vspherevmviewLink);
		this.setVsphererbacview(vspherevmviewLink);
		this.setVms(vmsLink);
		this.setDatastores(datastoresLink);
		this.setVapps(vappsLink);

	}

	/**
	 * Every link for a resource pool stays under the resourcepool path, including up, so
	 * parentFolderId must be a resource pool id here; the RBAC view is not set for this kind.
	 */
	void buildRespoolLinks(String vsphereId, String id, String parentFolderId, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash("resourcepool").slash(id).slash(requestParams)
				.withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash("resourcepool").slash(parentFolderId)
				.slash("content").slash(requestParams).withRel("up");
		Link parentLink = controllerLink.slash(vsphereId).slash("resourcepool").slash(parentFolderId)
				.slash(requestParams).withRel("related");
		Link contentsLink = controllerLink.slash(vsphereId).slash("resourcepool").slash(id)
				.slash("content").slash(requestParams).withRel("related");
		// The VM and host views carry the same URL, so a resource pool shows the same content
		// listing from either view.
		Link vspherevmviewLink = controllerLink.slash(vsphereId).slash("resourcepool").slash(id)
				.slash("content").slash(requestParams).withRel("view");
		Link vspherehostviewLink = controllerLink.slash(vsphereId).slash("resourcepool").slash(id)
				.slash("content").slash(requestParams).withRel("view");
		this.setSelf(self);
		this.setUp(up);
		this.setContents(contentsLink);
		this.setParent(parentLink);
		this.setVspherevmview(vspherevmviewLink);
		this.setVspherehostview(vspherehostviewLink);
	}

	/**
	 * Links for a datastore entry; contents is never set, so it stays null unless an earlier build
	 * call set it.
	 */
	void buildDatastoreLinks(String vsphereId, String datacenterId, String id, String parentFolderId,
			BaseQueryOptions queryOptions) {
		// create a temporary DatastoreResourceLinks object to build links
		DatastoreResourceLinks dsLinks = new DatastoreResourceLinks(vsphereId, queryOptions);
		// null is passed as the parent folder id so the temporary DatastoreResourceLinks builds no
		// folder-based parent; the parent link is built separately below.
		dsLinks.buildLinks(vsphereId, datacenterId, id, null, queryOptions);
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		// The parent link goes under the "folder" path using parentFolderId.
		Link parentLink = controllerLink.slash(vsphereId).slash("folder").slash(parentFolderId)
				.slash(requestParams).withRel("related");
		Link vspherestorageviewLink = controllerLink.slash(vsphereId).slash("datastore").slash(id)
				.slash("content").slash(requestParams).withRel("view");
		// Only self, up, datacenter, hosts and vms are taken from the temporary object; the
		// storage and RBAC views point to datastore/{id}/content.
		this.setSelf(dsLinks.getSelf());
		this.setUp(dsLinks.getUp());
		this.setDatacenter(dsLinks.getDatacenter());
		this.setHosts(dsLinks.getHosts());
		this.setVms(dsLinks.getVms());
		this.setVspherestorageview(vspherestorageviewLink);
		this.setVsphererbacview(vspherestorageviewLink);
		this.setParent(parentLink);
	}

	/**
	 * Links for a host entry: no up, parent or view links are set.
	 */
	void buildHostLinks(String vsphereId, String id, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash("host").slash(id).slash(requestParams)
				.withSelfRel();
		// The datastores and networks links end at their relation name without the request
		// parameters, unlike self.
		Link datastores = controllerLink.slash(vsphereId).slash("host").slash(id)
				.slash("datastore").withRel("related");
		Link networks = controllerLink.slash(vsphereId).slash("host").slash(id)
				.slash("network").withRel("related");
		this.setSelf(self);
		this.setDatastores(datastores);
		this.setNetworks(networks);
	}

	/**
	 * Links for a compute cluster: contents lists cluster/{id}/host while the host view and RBAC
	 * view open cluster/{id}/content, so these two relations lead to different listings.
	 */
	void buildClusterLinks(String vsphereId, String id, String parentFolderId, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash("cluster").slash(id).slash(requestParams)
				.withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash("folder").slash(parentFolderId)
				.slash("content").slash(requestParams).withRel("up");
		Link parentLink = controllerLink.slash(vsphereId).slash("folder").slash(parentFolderId)
				.slash(requestParams).withRel("related");
		Link contentsLink = controllerLink.slash(vsphereId).slash("cluster").slash(id)
				.slash("host").slash(requestParams).withRel("related");

		// cluster content view
		Link vspherehostviewLink = controllerLink.slash(vsphereId).slash("cluster").slash(id)
				.slash("content").slash(requestParams).withRel("view");
		// As in buildHostLinks, datastores and networks carry no request parameters.
		Link datastores = controllerLink.slash(vsphereId).slash("cluster").slash(id)
				.slash("datastore").withRel("related");
		Link networks = controllerLink.slash(vsphereId).slash("cluster").slash(id)
				.slash("network").withRel("related");
		this.setSelf(self);
		this.setUp(up);
		this.setContents(contentsLink);
		this.setParent(parentLink);
		this.setVspherehostview(vspherehostviewLink);
		this.setVsphererbacview(vspherehostviewLink);
		this.setDatastores(datastores);
		this.setNetworks(networks);
	}

	/**
	 * Virtual disks get only a self link; every other relation stays null unless set elsewhere.
	 */
	void buildVdiskLinks(String vsphereId, String id, BaseQueryOptions queryOptions) {
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash("vdisk").slash(id).slash(requestParams)
				.withSelfRel();
		this.setSelf(self);
	}

	/**
	 * Accessors for the RBAC view link.
	 */
	public Link getVsphererbacview() {
		return vsphererbacview;
	}

	public void setVsphererbacview(Link vsphererbacview) {
		this.vsphererbacview = vsphererbacview;
	}
}
