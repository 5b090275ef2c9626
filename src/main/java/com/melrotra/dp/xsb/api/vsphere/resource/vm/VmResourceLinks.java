/*
 * Builds and holds the hypermedia links for one virtual machine resource, in two shapes.
 * buildLinks fills the live-VM links. Each of its URLs starts at the VsphereController base, then
 * the vSphere id, and ends with the catalog request parameters from the inherited helper.
 * buildVersionLinks fills links for a stored version of the VM under the version path, without
 * those parameters. Both methods write into the same fields, and any field the chosen method does
 * not touch keeps what it held before, which is null on a fresh instance.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmResourceLinks extends VsphereBaseResourceLinks{
	
	private Link host;
    private Link snapshots;
    private Link datastores;
    private Link vdisks;
    private Link vnics;
    private Link networks;
    private Link datacenter;
    private Link folder;
    private Link credentials;
    /**
     * Action link with rel action; it has a getter but no setter and is assigned only inside
     * buildLinks.
     */
    private Link test;

    
    /**
     * Path segment names joined by slash into the link URLs; singular forms are used even for
     * collection links such as snapshots.
     */
    private static final String HOST = "host";
	private static final String VM = "vm";
	private static final String SNAPSHOT = "snapshot";
	private static final String DATASTORE = "datastore";
	private static final String VDISK = "vdisk";
	private static final String VNIC = "vnic";
	private static final String NETWORK = "network";
	private static final String DATACENTER = "datacenter";
	private static final String FOLDER = "folder";
	private static final String CREDENTIAL = "credential";
	
	/**
	 * Set only by buildVersionLinks: copies on every call, recoverypoint only when a recovery
	 * point id is given.
	 */
	private Link recoverypoint;
	private Link copies;
	   
    private static final String VERSION = "version";
    private static final String RECOVERYPOINT = "recoverypoint";
    private static final String COPY = "copy";
	   
	  
	
	/**
	 * Passes the vSphere id and query options to the base links class; no link exists until a
	 * build method is called.
	 */
	public VmResourceLinks(String vsphereId, BaseQueryOptions queryOptions){
		super(vsphereId,queryOptions);
	}

	public Link getHost() {
		return host;
	}

	public void setHost(Link host) {
		this.host = host;
	}

	public Link getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(Link snapshots) {
		this.snapshots = snapshots;
	}

	public Link getDatastores() {
		return datastores;
	}

	public void setDatastores(Link datastores) {
		this.datastores = datastores;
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

	public Link getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(Link datacenter) {
		this.datacenter = datacenter;
	}

	public Link getFolder() {
		return folder;
	}

	public void setFolder(Link folder) {
		this.folder = folder;
	}

	public Link getCredentials() {
		return credentials;
	}

	public void setCredentials(Link credentials) {
		this.credentials = credentials;
	}
	
	public Link getTest() {
		return test;
	}

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	public Link getCopies() {
		return copies;
	}

	public void setCopies(Link copies) {
		this.copies = copies;
	}
	
	/**
	 * Builds the live-VM links. Example: vsphereId v1, id vm7 and hostId h2 give self
	 * <base>/v1/vm/vm7, up <base>/v1/host/h2/vm and host <base>/v1/host/h2, each followed by the
	 * request-params segment. The up link names the host's VM collection rather than the host
	 * itself, and the datacenter and folder links use their own ids instead of the VM id.
	 */
	public void buildLinks(String vsphereId, String datacenterId, String id, 
			String hostId, String parentVmFolderId, BaseQueryOptions queryOptions) {
		// Computed once and appended as the last segment of every link here except test, so all
		// these links carry the same catalog options.
		String requestParams = getCatalogRelatedRequestParams(queryOptions);
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(VM).slash(id).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(vsphereId).slash(HOST).slash(hostId).slash(VM).slash(requestParams).withRel("up");
		Link datacenterLink = controllerLink.slash(vsphereId).slash(DATACENTER).slash(datacenterId).slash(requestParams).withRel("related");
		Link hostLink = controllerLink.slash(vsphereId).slash(HOST).slash(hostId).slash(requestParams).withRel("related");
		Link snapshotsLink = controllerLink.slash(vsphereId).slash(VM).slash(id).slash(SNAPSHOT).slash(requestParams).withRel("related");   
		Link datastoresLink = controllerLink.slash(vsphereId).slash(VM).slash(id).slash(DATASTORE).slash(requestParams).withRel("related");
		Link vdisksLink = controllerLink.slash(vsphereId).slash(VM).slash(id).slash(VDISK).slash(requestParams).withRel("related");
		Link vnicsLink = controllerLink.slash(vsphereId).slash(VM).slash(id).slash(VNIC).slash(requestParams).withRel("related");
		Link networksLink = controllerLink.slash(vsphereId).slash(VM).slash(id).slash(NETWORK).slash(requestParams).withRel("related");
		Link folderLink = controllerLink.slash(vsphereId).slash(FOLDER).slash(parentVmFolderId).slash(requestParams).withRel("related");
		Link credentials = controllerLink.slash(vsphereId).slash(VM).slash(id).slash(CREDENTIAL).slash(requestParams).withRel("related");	
		// Uses a fixed query segment instead of requestParams, and is stored straight into the
		// field because no setter exists for it.
		test = controllerLink.slash(vsphereId).slash(VM).slash(id).slash("?action=test").withRel("action");
		// self and up are stored through the inherited setters, the other links through this
		// class's own setters.
		setSelf(self);
		setUp(up);
		setHost(hostLink);
		setSnapshots(snapshotsLink);
		setDatastores(datastoresLink);
		setVdisks(vdisksLink);
		setVnics(vnicsLink);
		setNetworks(networksLink);
		setDatacenter(datacenterLink);
		setFolder(folderLink);
		setCredentials(credentials);
	}

	public void buildLinks(String vsphereId, String datacenterId, String id, String parentVmFolderId, 
			BaseQueryOptions queryOptions) {
		
		// For callers with no host id: passes null as hostId, so the self, datacenter, folder and
		// per-VM links come out as in the full overload.
		buildLinks(vsphereId, datacenterId, id, null, parentVmFolderId, queryOptions);
	}
	
	/**
	 * Builds links for a VM version. Example: vsphereId v1 and id ver9 give self
	 * <base>/v1/version/ver9 and copies <base>/v1/version/ver9/copy, with no request-params
	 * segment. The folder link puts the parent folder's version id directly under version, with no
	 * folder segment.
	 */
	public void buildVersionLinks(String vsphereId, String id, String parentVmFolderVersionId, 
			String recoveryPoint) {
		
		WebMvcLinkBuilder controllerLink = linkTo(VsphereController.class);
		Link self = controllerLink.slash(vsphereId).slash(VERSION).slash(id).withSelfRel();
		
		Link snapshotsLink = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(SNAPSHOT).withRel("related");   
		Link datastoresLink = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(DATASTORE).withRel("related");
		Link vdisksLink = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(VDISK).withRel("related");
		Link vnicsLink = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(VNIC).withRel("related");
		Link networksLink = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(NETWORK).withRel("related");
		Link folderLink = controllerLink.slash(vsphereId).slash(VERSION).slash(parentVmFolderVersionId).withRel("related");
		Link copyLink = controllerLink.slash(vsphereId).slash(VERSION).slash(id).slash(COPY).withRel("related");
		
		setSelf(self);
		setSnapshots(snapshotsLink);
		setDatastores(datastoresLink);
		setVdisks(vdisksLink);
		setVnics(vnicsLink);
		setNetworks(networksLink);
		setFolder(folderLink);
		setCopies(copyLink);
		
		// A null recovery point skips this link and leaves the field as it was; a non-null id
		// yields <base>/{vsphereId}/recoverypoint/{id}.
		if (recoveryPoint != null) {
			Link recoverypointLink = controllerLink.slash(vsphereId).slash(RECOVERYPOINT).slash(recoveryPoint).withRel("related");
			setRecoverypoint(recoverypointLink);
		}
	}
}
