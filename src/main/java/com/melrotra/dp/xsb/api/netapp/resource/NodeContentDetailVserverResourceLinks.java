/*
 * Builds and holds the hypermedia links for a single vserver entry in a netapp content listing. It
 * adds vserver-specific links (start, stop, volumes, aggregates, storage view, versions, recovery
 * points, latest version) to those inherited from NodeContentDetailResourceLinks. There are two
 * fill paths: buildLinks for the live view and buildCatalogLinks for the catalog view. In the
 * catalog view every URL carries the catalog request parameters, and the start, stop, aggregates,
 * create, edit and delete links are never set.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeContentDetailVserverResourceLinks extends
	NodeContentDetailResourceLinks {

    private Link start;
    private Link stop;
    private Link volumes;
    private Link aggregates;
    private Link netappstorageview;
    private Link versions;
    private Link recoverypoints;
    private Link latestversion;

    public Link getStart() {
	return start;
    }

    public void setStart(Link start) {
	this.start = start;
    }

    public Link getStop() {
	return stop;
    }

    public void setStop(Link stop) {
	this.stop = stop;
    }

    public Link getVolumes() {
	return volumes;
    }

    public void setVolumes(Link volumes) {
	this.volumes = volumes;
    }

    public Link getAggregates() {
	return aggregates;
    }

    public void setAggregates(Link aggregates) {
	this.aggregates = aggregates;
    }

    public Link getNetappstorageview() {
        return netappstorageview;
    }

    public void setNetappstorageview(Link netappstorageview) {
        this.netappstorageview = netappstorageview;
    }
    
    public Link getNetappfileview() {
        return netappstorageview;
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

    public Link getLatestversion() {
	return latestversion;
    }

    public void setLatestversion(Link latestversion) {
	this.latestversion = latestversion;
    }

	/**
	 * Fills the live-view links from two builders: netappIdLink, which points at the netapp, and
	 * vserverLink, which points at that netapp's vserver collection. Links for the collection (up,
	 * create) hang off vserverLink. Links for this vserver (self, edit, delete, actions, children)
	 * hang off vserverLink plus the UUID. Any link set earlier and not reassigned here keeps its
	 * previous value.
	 */
	public void buildLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder vserverLink,
			String vserverUuid) {

		Link self, up, netappLink, createLink, editLink, deleteLink, startLink, stopLink, volumesLink, aggregatesLink, storageViewLink;
		// This is the base for every per-vserver link below. If the UUID is wrong, self, edit,
		// delete, start, stop, volumes, aggregates and storage view all point at the wrong
		// vserver.
		WebMvcLinkBuilder vserverUuidLink = vserverLink.slash(vserverUuid);
		
		self = vserverUuidLink.withSelfRel();
		up = vserverLink.withRel("up");
		netappLink = netappIdLink.withRel("related");
		createLink = vserverLink.withRel("create");
		editLink = vserverUuidLink.withRel("edit");
		deleteLink = vserverUuidLink.withRel("delete");

        // Start and stop both use the rel "action" and differ only in the action query appended to
        // the vserver path. A client must tell them apart by URL or by property name, not by rel.
        startLink = vserverUuidLink.slash("?action=start").withRel("action");
        stopLink = vserverUuidLink.slash("?action=stop").withRel("action");
        volumesLink = vserverUuidLink.slash("volume").withRel("related");
        aggregatesLink = vserverUuidLink.slash("aggregate").withRel("related");
        storageViewLink = vserverUuidLink.slash("content").withRel("view");

        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        setCreate(createLink);
        setEdit(editLink);
        setDelete(deleteLink);
        setStart(startLink);
        setStop(stopLink);
        setVolumes(volumesLink);
        setAggregates(aggregatesLink);
        setNetappstorageview(storageViewLink);
    }

    /**
     * Fills the catalog-view links. These mirror the live view but add version and recovery-point
     * links and append requestParams as the last segment of every URL. Start, stop, aggregates,
     * create, edit and delete are not assigned here.
     */
    public void buildCatalogLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder vserverLink,
            String vserverUuid, String requestParams) {
        
        Link self, up, netappLink, volumesLink, storageViewLink, versionsLink, recoverypointsLink, latestversionLink;
        
        WebMvcLinkBuilder vserverUuidLink = vserverLink.slash(vserverUuid);
        
        // requestParams always goes last, after any child path. For example, volumes becomes
        // vserver/UUID/volume followed by the params, never params followed by volume.
        self = vserverUuidLink.slash(requestParams).withSelfRel();
        up = vserverLink.slash(requestParams).withRel("up");
        netappLink = netappIdLink.slash(requestParams).withRel("related");
        volumesLink = vserverUuidLink.slash("volume").slash(requestParams).withRel("related");
        storageViewLink = vserverUuidLink.slash("content").slash(requestParams).withRel("view");
        versionsLink = vserverUuidLink.slash("version").slash(requestParams).withRel("related");
        recoverypointsLink = vserverUuidLink.slash("recoverypoint").slash(requestParams).withRel("related");
        // The latest-version link extends the version path with a fixed "latest" segment, before
        // the request parameters.
        latestversionLink = vserverUuidLink.slash("version").slash("latest").slash(requestParams).withRel("related");
        
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        setVolumes(volumesLink);
        setNetappstorageview(storageViewLink);
        setVersions(versionsLink);
        setRecoverypoints(recoverypointsLink);
        setLatestversion(latestversionLink);
    }    
}
