/*
 * Holds and builds the links of a volume content item. The two build methods fill different
 * subsets of the fields, and any field the chosen method does not set stays null. buildLinks fills
 * management links such as qtrees, luns, NFS export, snapshots and two action links.
 * buildCatalogLinks fills snapshots, versions, recovery points and the latest version, each with
 * the request parameters appended. In both, self and up follow the caller's volume listing path,
 * while related links use a shorter netapp/volume/uuid path.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeContentDetailVolumeResourceLinks extends NodeContentDetailResourceLinks{
    
   
    private Link netappstorageview;
    private Link vserver;
    private Link qtrees;
    private Link luns;
    private Link nfsexport;
    private Link createExport;
    private Link snapshots;
    private Link createSnapshot;
    private Link versions;
    private Link recoverypoints;
    private Link latestversion;
 
   
		public Link getVserver() {
		return vserver;
	}

	public void setVserver(Link vserver) {
		this.vserver = vserver;
	}

    public Link getQtrees() {
		return qtrees;
	}

	public void setQtrees(Link qtrees) {
		this.qtrees = qtrees;
	}
	
    public Link getLuns() {
		return luns;
	}

	public void setLuns(Link luns) {
		this.luns = luns;
	}

	public Link getNfsexport() {
		return nfsexport;
	}

	public void setNfsexport(Link nfsexport) {
		this.nfsexport = nfsexport;
	}

	
	public Link getCreateExport() {
		return createExport;
	}

	public void setCreateExport(Link createExport) {
		this.createExport = createExport;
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

	public Link getVersions() {
		return versions;
	}

	public void setVersions(Link versions) {
		this.versions = versions;
	}

	public Link getRecoverypoints() {
		return recoverypoints;
	}

	public void setRecoverypoints(Link recoverypoints) {
		this.recoverypoints = recoverypoints;
	}

	public Link getNetappstorageview() {
		return netappstorageview;
	}

	public void setNetappstorageview(Link netappstorageview) {
		this.netappstorageview = netappstorageview;
	}
	
	/**
	 * Returns the same link as getNetappstorageview under a second name. It has no field or setter
	 * of its own.
	 */
	public Link getNetappfileview() {
		return netappstorageview;
	}
	
	public Link getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}
	
	
	
	/**
	 * Example: netappIdLink at base/n1, volumeLink at base/n1/vserver/v1/volume and uuid u1. Self
	 * is base/n1/vserver/v1/volume/u1, up is base/n1/vserver/v1/volume, and qtrees is
	 * base/n1/volume/u1/qtree. volumeLink and netappIdLink must be non-null, while vserverUuidLink
	 * may be null.
	 */
	public void buildLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder vserverUuidLink, WebMvcLinkBuilder volumeLink, String volumeUuid) {
	    WebMvcLinkBuilder volumeUuidLink = volumeLink.slash(volumeUuid);
	    WebMvcLinkBuilder volumeShortUuidLink = netappIdLink.slash("volume").slash(volumeUuid);
	    Link self = volumeUuidLink.withSelfRel();
	    Link up = volumeLink.withRel("up");
	    
	    Link netappLink = netappIdLink.withRel("related");
	    Link qtreesLink = volumeShortUuidLink.slash("qtree").withRel("related");
	    Link lunsLink = volumeShortUuidLink.slash("lun").withRel("related");
	    Link nfsexportLink = volumeShortUuidLink.slash("nfsexport").withRel("related");
	    // Action links carry rel action and a title naming the action, and the action is passed as
	    // a query string after the short volume path.
	    Link createExportLink = volumeShortUuidLink.slash("?action=createExport").withRel("action");
	    createExportLink = createExportLink.withTitle("createExport");
	    
		Link snapshotsLink = volumeShortUuidLink.slash("snapshot").withRel("related");
		Link createSnapshotLink = volumeShortUuidLink.slash("?action=createSnapshot").withRel("action");
		createSnapshotLink = createSnapshotLink.withTitle("createSnapshot");
        
        // In this mode the view link targets netappfileview with action dir on the short volume
        // path.
        Link netappstorageviewLink = volumeShortUuidLink.slash("netappfileview").slash("?action=dir").withRel("view");
	    
	    setSelf(self);
	    setUp(up);
	    setNetapp(netappLink);
	    // Without a vserver uuid link the vserver field stays null.
	    if (vserverUuidLink != null) {
	    	setVserver(vserverUuidLink.withRel("related"));
	    }
	    setQtrees(qtreesLink);
	    setLuns(lunsLink);
	    setNfsexport(nfsexportLink);
	   	setSnapshots(snapshotsLink);
		setCreateSnapshot(createSnapshotLink);
		setCreateExport(createExportLink);
        setNetappstorageview(netappstorageviewLink);
	}
	
	
	/**
	 * Uses the same path shapes as buildLinks, but slashes requestParams onto the end of every
	 * link. For example, self becomes base/n1/vserver/v1/volume/u1 followed by requestParams.
	 * Qtree, lun, export and action links are left null here, and versions, recovery points and
	 * latest version are set only here.
	 */
	public void buildCatalogLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder vserverUuidLink,  WebMvcLinkBuilder volumeLink, String volumeUuid, String requestParams) {
	    WebMvcLinkBuilder volumeUuidLink = volumeLink.slash(volumeUuid);
	    WebMvcLinkBuilder volumeShortUuidLink = netappIdLink.slash("volume").slash(volumeUuid);
	    Link self = volumeUuidLink.slash(requestParams).withSelfRel();
	    Link up = volumeLink.slash(requestParams).withRel("up");
	    
	    Link netappLink = netappIdLink.slash(requestParams).withRel("related");
		Link snapshotsLink = volumeShortUuidLink.slash("snapshot").slash(requestParams).withRel("related");
		Link versionsLink = volumeShortUuidLink.slash("version").slash(requestParams).withRel("related");
		Link recoverypointsLink = volumeShortUuidLink.slash("recoverypoint").slash(requestParams).withRel("related");
        
        // In catalog mode the view link targets content rather than netappfileview.
        Link netappstorageviewLink = volumeShortUuidLink.slash("content").slash(requestParams).withRel("view");
        
        // The latest version link is the versions path with a fixed latest segment placed before
        // the request parameters.
        Link latestversionLink = volumeShortUuidLink.slash("version").slash("latest").slash(requestParams).withRel("related");
	    
	    setSelf(self);
	    setUp(up);
	    setNetapp(netappLink);
	    if (vserverUuidLink != null) {
	    	setVserver(vserverUuidLink.slash(requestParams).withRel("related"));
	    }
	    setSnapshots(snapshotsLink);
		setVersions(versionsLink);
		setRecoverypoints(recoverypointsLink);
        setNetappstorageview(netappstorageviewLink);
        setLatestversion(latestversionLink);
	}
}
