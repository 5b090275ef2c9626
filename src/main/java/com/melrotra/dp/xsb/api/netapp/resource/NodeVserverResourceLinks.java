/*
 * Holds the hypermedia links for a single vserver on a NetApp node. It fills them from three
 * families of builders: live management, catalog, and catalog version. Each family has two public
 * entry points. One takes a node id and derives the controller, node and vserver-collection URIs
 * itself. The other reuses builders the caller already made. Both append the vserver UUID and hand
 * off to a private overload that sets the fields. Builders only set fields and never clear them,
 * so a second build on the same instance keeps any link the first set and the second does not
 * overwrite.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVserverResourceLinks extends BaseResourceLinks {
	private Link netapp;
	private Link start;
	private Link stop;
	private Link volumes;
	private Link aggregates;
	private Link netappstorageview;
	private Link nfsexports;
	private Link cifsshares;

	/**
	 * Set only by the catalog builders, so the live management builder leaves these null. The
	 * recoverypoint field is set only by the version builder, and only when it gets a recovery
	 * point id.
	 */
	private Link recoverypoints;
	private Link versions;
	private Link recoverypoint;
	private Link latestversion;

	/**
	 * Path segment for the vserver collection under a node id, shared by every builder that starts
	 * from a bare node id.
	 */
	private static final String VSERVER = "vserver";

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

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
	
	//alias for getNetappstorageview
	public Link getNetappfileview() {
		return netappstorageview;
	}

	public Link getNfsexports() {
		return nfsexports;
	}

	public void setNfsexports(Link nfsexports) {
		this.nfsexports = nfsexports;
	}

	public Link getCifsshares() {
		return cifsshares;
	}

	public void setCifsshares(Link cifsshares) {
		this.cifsshares = cifsshares;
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

	public Link getRecoverypoint() {
		return recoverypoint;
	}

	public void setRecoverypoint(Link recoverypoint) {
		this.recoverypoint = recoverypoint;
	}

	public Link getLatestversion() {
		return latestversion;
	}

	public void setLatestversion(Link latestversion) {
		this.latestversion = latestversion;
	}

	/**
	 * For callers that already hold the node and vserver-collection builders, such as assemblers
	 * looping over many vservers. Only the UUID segment is appended here.
	 */
	public void buildLinks(
			WebMvcLinkBuilder netappIdLink, 
			WebMvcLinkBuilder vserverLink, 
			String vserverUuid, 
			boolean isVserverOnline) {
		WebMvcLinkBuilder vserverUuidLink = vserverLink.slash(vserverUuid);
		buildLinks(netappIdLink, vserverLink, vserverUuidLink, isVserverOnline);
	}
	
	/**
	 * Derives every URI from NetappController. For node id n1 and UUID u1, the node link is
	 * <base>/n1, the collection is <base>/n1/vserver and the vserver is <base>/n1/vserver/u1.
	 */
	public void buildLinks(String id, String vserverUuid, boolean isVserverOnline) {

		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(id);
		WebMvcLinkBuilder vserverLink = netappIdLink.slash(VSERVER);
		WebMvcLinkBuilder vserverUuidLink = vserverLink.slash(vserverUuid);
		buildLinks(netappIdLink, vserverLink, vserverUuidLink, isVserverOnline);
	}

	/**
	 * Builds the full management set. Self, edit and delete point at the vserver UUID URI, up and
	 * create at the vserver collection, and netapp at the node. Volumes, aggregates, content, NFS
	 * exports and CIFS shares sit one segment below the UUID.
	 */
	private void buildLinks(
			WebMvcLinkBuilder netappIdLink, 
			WebMvcLinkBuilder vserverLink, 
			WebMvcLinkBuilder vserverUuidLink, 
			boolean isVserverOnline) {
		Link self = vserverUuidLink.withSelfRel();
		Link up = vserverLink.withRel("up");
		Link netappLink = netappIdLink.withRel("related");

		Link createLink = vserverLink.withRel("create");
		Link editLink = vserverUuidLink.withRel("edit");
		Link deleteLink = vserverUuidLink.withRel("delete");

		// Both action links carry the rel "action" and differ only in the action query appended to
		// the vserver UUID URI, e.g. <base>/n1/vserver/u1 followed by ?action=start.
		Link startLink = vserverUuidLink.slash("?action=start").withRel("action");
		Link stopLink = vserverUuidLink.slash("?action=stop").withRel("action");

		Link volumesLink = vserverUuidLink.slash("volume").withRel("related");
		Link aggregatesLink = vserverUuidLink.slash("aggregate").withRel("related");
		Link storageViewLink = vserverUuidLink.slash("content").withRel("view");

		Link nfsexportLink = vserverUuidLink.slash("nfsexport").withRel("related");
		Link cifssharesLink = vserverUuidLink.slash("cifsshare").withRel("related");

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
		setNfsexports(nfsexportLink);
		setCifsshares(cifssharesLink);
	}

	/**
	 * Catalog variant of the builder-reusing entry point, with requestParams taking the place of
	 * the online flag.
	 */
	public void buildCatalogLinks(
			WebMvcLinkBuilder netappIdLink, 
			WebMvcLinkBuilder vserverLink, 
			String vserverUuid, 
			String requestParams) {
		WebMvcLinkBuilder vserverUuidLink = vserverLink.slash(vserverUuid);
		buildCatalogLinks(netappIdLink, vserverLink, vserverUuidLink, requestParams);
	}
	
	public void buildCatalogLinks(String id, String vserverUuid, String requestParams) {

		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(id);
		WebMvcLinkBuilder vserverLink = netappIdLink.slash(VSERVER);
		WebMvcLinkBuilder vserverUuidLink = vserverLink.slash(vserverUuid);
		buildCatalogLinks(netappIdLink, vserverLink, vserverUuidLink, requestParams);
	}
	/**
	 * Catalog links put requestParams last on every URI, so the catalog query carries into each
	 * followed link. Unlike the live set, there are no create, edit, delete, action, aggregate or
	 * share links, but there are recovery point and version links.
	 */
	private void buildCatalogLinks(
			WebMvcLinkBuilder netappIdLink, 
			WebMvcLinkBuilder vserverLink, 
			WebMvcLinkBuilder vserverUuidLink, 
			String requestParams) {
		Link self = vserverUuidLink.slash(requestParams).withSelfRel();
		Link up = vserverLink.slash(requestParams).withRel("up");
		Link netappLink = netappIdLink.slash(requestParams).withRel("related");

		Link volumesLink = vserverUuidLink.slash("volume").slash(requestParams).withRel("related");
		Link storageViewLink = vserverUuidLink.slash("content").slash(requestParams).withRel("view");
		Link recoverypointsLink = vserverUuidLink.slash("recoverypoint").slash(requestParams).withRel("related");
		Link versionsLink = vserverUuidLink.slash("version").slash(requestParams).withRel("related");
		// The latest version link nests under the version list, e.g.
		// <base>/n1/vserver/u1/version/latest followed by the request parameters.
		Link latestversionLink = vserverUuidLink.slash("version").slash("latest").slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
		setVolumes(volumesLink);
		setNetappstorageview(storageViewLink);

		setRecoverypoints(recoverypointsLink);
		setVersions(versionsLink);
		setLatestversion(latestversionLink);
	}

	public void buildCatalogVersionLinks(
			WebMvcLinkBuilder netappIdLink, 
			WebMvcLinkBuilder vserverLink, 
			String vserverUuid, 
			String versionId, 
			String recoverypointId, 
			String requestParams) {
		WebMvcLinkBuilder vserverUuidLink = vserverLink.slash(vserverUuid);
		buildCatalogVersionLinks(netappIdLink, vserverLink, vserverUuidLink, versionId, recoverypointId, requestParams);
	}
	
	public void buildCatalogVersionLinks(String id, String vserverUuid, String versionId, String recoverypointId, String requestParams) {
		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(id);
		WebMvcLinkBuilder vserverLink = netappIdLink.slash(VSERVER);
		WebMvcLinkBuilder vserverUuidLink = vserverLink.slash(vserverUuid);
		buildCatalogVersionLinks(netappIdLink, vserverLink, vserverUuidLink, versionId, recoverypointId, requestParams);
	}
	/**
	 * Version view of one vserver. The versionId selects which version self and volumes address.
	 * The recovery point link is added only for a non-null recoverypointId.
	 */
	private void buildCatalogVersionLinks(
			WebMvcLinkBuilder netappIdLink, 
			WebMvcLinkBuilder vserverLink, 
			WebMvcLinkBuilder vserverUuidLink, 
			String versionId, 
			String recoverypointId, 
			String requestParams) {

		// Self and volumes hang off the node id, not the vserver UUID, and carry no requestParams.
		// For node n1 and version v7, self is <base>/n1/version/v7 and volumes is
		// <base>/n1/version/v7/volume.
		Link self = 
				netappIdLink.slash("version")
				.slash(versionId)
				.withSelfRel();
		// Up leads back to this vserver's version list, with the request parameters, rather than
		// to the node-level version URI used by self.
		Link up = vserverUuidLink.slash("version").slash(requestParams).withRel("up");

		Link netappLink = netappIdLink.slash(requestParams).withRel("related");
		Link volumesLink = 
				netappIdLink.slash("version")
				.slash(versionId)
				.slash("volume")
				.withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
		setVolumes(volumesLink);

		// A null id leaves the field as it was. Otherwise the link is
		// <base>/<node>/recoverypoint/<id>, also under the node rather than the vserver.
		if (recoverypointId != null) {
			setRecoverypoint(netappIdLink.slash("recoverypoint").slash(recoverypointId).withRel("related"));
		}
	}

}
