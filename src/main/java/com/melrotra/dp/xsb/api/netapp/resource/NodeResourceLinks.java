/*
 * Holds the hypermedia links for one NetApp node resource and fills them from the node id, all
 * based on the NetappController URL. buildLinks builds self, up, the related sub-collections, a
 * view link, a usage link under a fixed association path and an optional site link. It adds edit
 * and delete links only when the caller grants those permissions. buildCatalogLinks builds the
 * same sub-collection links with a request-parameter segment appended. Each builder overwrites
 * only the fields it sets.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class NodeResourceLinks extends BaseResourceLinks {

	/**
	 * Set only when a builder gets a non-null site id; otherwise it stays null.
	 */
	private Link site;
	private Link volumes;
	private Link vservers;
	private Link vserverpeers;
	private Link aggregates;
	private Link snapvaults;
	private Link snapmirrors;
	private Link netappstorageview;
	private Link netappfileview;
	private Link nfsexports;
	private Link cifsshares;
	private Link usedby;

	/**
	 * Path segment that both builders use for the volumes sub-collection.
	 */
	private final static String VOLUME = "volume";

	public Link getSite() {
		return site;
	}

	public void setSite(Link site) {
		this.site = site;
	}

	public Link getVolumes() {
		return volumes;
	}

	public void setVolumes(Link volumes) {
		this.volumes = volumes;
	}

	public Link getVservers() {
		return vservers;
	}

	public void setVservers(Link vservers) {
		this.vservers = vservers;
	}

	public Link getVserverpeers() {
		return vserverpeers;
	}

	public void setVserverpeers(Link vserverpeers) {
		this.vserverpeers = vserverpeers;
	}

	public Link getAggregates() {
		return aggregates;
	}

	public void setAggregates(Link aggregates) {
		this.aggregates = aggregates;
	}

	public Link getSnapvaults() {
		return snapvaults;
	}

	public void setSnapvaults(Link snapvaults) {
		this.snapvaults = snapvaults;
	}

	public Link getSnapmirrors() {
		return snapmirrors;
	}

	public void setSnapmirrors(Link snapmirrors) {
		this.snapmirrors = snapmirrors;
	}

	public Link getNetappstorageview() {
		return netappstorageview;
	}

	public void setNetappstorageview(Link netappstorageview) {
		this.netappstorageview = netappstorageview;
	}

	public Link getNetappfileview() {
		return netappfileview;
	}

	public void setNetappfileview(Link netappfileview) {
		this.netappfileview = netappfileview;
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

	public Link getUsedby() {
		return usedby;
	}

	public void setUsedby(Link usedby) {
		this.usedby = usedby;
	}

	/**
	 * Builds each link by appending segments to the controller URL. With controller href C and id
	 * 3, self is C/3 and up is C. Volumes is C/3/volume with rel related, and the storage view is
	 * C/3/content with rel view.
	 */
	void buildLinks(String id, String siteId, String siteTitle, boolean editPermission, boolean deletePermission) {
		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		Link self = controllerLink.slash(id).withSelfRel();
		Link up = controllerLink.withRel("up");
		Link volumesLink = controllerLink.slash(id).slash(VOLUME).withRel("related");
		Link vserversLink = controllerLink.slash(id).slash("vserver").withRel("related");
		Link vserverPeersLink = controllerLink.slash(id).slash("vserverpeer").withRel("related");
		Link aggregatesLink = controllerLink.slash(id).slash("aggregate").withRel("related");
		Link snapvaultsLink = controllerLink.slash(id).slash("snapvault").withRel("related");
		Link snmapmirrosLink = controllerLink.slash(id).slash("snapmirror").withRel("related");
		// This one view link fills both netappstorageview and netappfileview below, so both
		// serialize with the same href.
		Link storageViewLink = controllerLink.slash(id).slash("content").withRel("view");
		Link nfsexportLink = controllerLink.slash(id).slash("nfsexport").withRel("related");
		Link cifssharesLink = controllerLink.slash(id).slash("cifsshare").withRel("related");
		
		if(siteId != null){
			String siteHref = up.getHref();
			String link = siteHref.substring(0, siteHref.lastIndexOf('/')) + "/site/" + siteId;
			Link site = Link.of(link, "related");
			if(siteTitle != null){
				site = site.withTitle(siteTitle);
			}
			this.setSite(site);
		}
		
		// Keeps the scheme, host and port of the controller URL but replaces the whole path with
		// the association path. The query text is part of the path template, so for id 5 the href
		// ends in /netapp/5?action=listUsingResources.
		UriComponentsBuilder ucb = UriComponentsBuilder.fromUri(controllerLink.toUri());
		ucb.replacePath("api/endeavour/association/resource/netapp");
		String usedbyHref = ucb.path("/{id}?action=listUsingResources").buildAndExpand(id).toString();
		Link usedbyLink = Link.of(usedbyHref, "related");

		this.setSelf(self);
		this.setUp(up);
		// Edit and delete reuse the self URL and differ only in rel; without the permission this
		// method leaves those links unset.
		if (editPermission) {
			Link edit = controllerLink.slash(id).withRel("update");
			this.setEdit(edit);
		}
		if (deletePermission) {
			Link delete = controllerLink.slash(id).withRel("delete");
			this.setDelete(delete);
		}
		
		this.setVolumes(volumesLink);
		this.setVservers(vserversLink);
		this.setVserverpeers(vserverPeersLink);
		this.setAggregates(aggregatesLink);
		this.setSnapvaults(snapvaultsLink);
		this.setSnapmirrors(snmapmirrosLink);
		this.setNetappstorageview(storageViewLink);
		this.setNfsexports(nfsexportLink);
		this.setCifsshares(cifssharesLink);
		this.setNetappfileview(storageViewLink);
		this.setUsedby(usedbyLink);
	}

	/**
	 * Every link gets requestParams as a final segment through slash, and no edit, delete or
	 * usedby link is built. A usedby value set earlier by buildLinks therefore stays in place.
	 */
	void buildCatalogLinks(String id, String requestParams, String siteId, String siteTitle) {
		WebMvcLinkBuilder controllerLink = linkTo(NetappController.class);
		Link self = controllerLink.slash(id).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(requestParams).withRel("up");
		Link volumesLink = controllerLink.slash(id).slash(VOLUME).slash(requestParams).withRel("related");
		Link vserversLink = controllerLink.slash(id).slash("vserver").slash(requestParams).withRel("related");
		Link storageViewLink = controllerLink.slash(id).slash("content").slash(requestParams).withRel("view");
		Link vserverPeersLink = controllerLink.slash(id).slash("vserverpeer").slash(requestParams).withRel("related");
		Link aggregatesLink = controllerLink.slash(id).slash("aggregate").slash(requestParams).withRel("related");
		Link snapvaultsLink = controllerLink.slash(id).slash("snapvault").slash(requestParams).withRel("related");
		Link snmapmirrosLink = controllerLink.slash(id).slash("snapmirror").slash(requestParams).withRel("related");
		Link nfsexportLink = controllerLink.slash(id).slash("nfsexport").slash(requestParams).withRel("related");
		Link cifssharesLink = controllerLink.slash(id).slash("cifsshare").slash(requestParams).withRel("related");
		
		// Here up already carries requestParams, so the last '/' is looked for in the bare
		// controller href instead.
		if(siteId != null){
			String siteHref = controllerLink.withRel("up").getHref();
			String link = siteHref.substring(0, siteHref.lastIndexOf('/')) + "/site/" + siteId;
			Link site = Link.of(link, "related");
			if(siteTitle != null){
				site = site.withTitle(siteTitle);
			}
			this.setSite(site);
		}
		
		this.setSelf(self);
		this.setUp(up);
		this.setVolumes(volumesLink);
		this.setVservers(vserversLink);
		this.setNetappstorageview(storageViewLink);
		this.setNetappfileview(storageViewLink);
		this.setVserverpeers(vserverPeersLink);
		this.setAggregates(aggregatesLink);
		this.setSnapvaults(snapvaultsLink);
		this.setSnapmirrors(snmapmirrosLink);
		this.setNfsexports(nfsexportLink);
		this.setCifsshares(cifssharesLink);
	}

}
