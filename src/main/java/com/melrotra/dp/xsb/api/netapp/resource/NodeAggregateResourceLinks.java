/*
 * Holds the navigation and action links for one aggregate. buildLinks derives all of them from the
 * netapp id and the aggregate UUID under the NetappController base path. Self, up and the
 * inherited setters store some links in the base class. Netapp, volumes, rename, online, offline
 * and delete are stored in this class's own fields.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeAggregateResourceLinks extends BaseResourceLinks {
	private Link netapp;
	private Link volumes;
	private Link rename;
	private Link online;
	private Link offline;
	private Link delete;
	
	private static final String AGGR = "aggregate";
	private static final String VOLUME = "volume";
	
	public Link getDelete() {
		return delete;
	}
	/**
	 * This override stores the link in this class's delete field.
	 */
	@Override
	public void setDelete(Link delete) {
		this.delete = delete;
	}
	public Link getNetapp() {
		return netapp;
	}
	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}
	public Link getVolumes() {
		return volumes;
	}
	public void setVolumes(Link volumes) {
		this.volumes = volumes;
	}
	public Link getRename() {
		return rename;
	}
	public void setRename(Link rename) {
		this.rename = rename;
	}
	public Link getOnline() {
		return online;
	}
	public void setOnline(Link online) {
		this.online = online;
	}
	public Link getOffline() {
		return offline;
	}
	public void setOffline(Link offline) {
		this.offline = offline;
	}
	
	/**
	 * Package-private, so it is called by the assemblers in this package. For id "n1" and UUID
	 * "a1" the paths are: self n1/aggregate/a1, up n1/aggregate, netapp n1, volumes
	 * n1/aggregate/a1/volume, and delete n1/aggregate/a1 with rel "delete".
	 */
	void buildLinks(String id, String aggrUUID) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

        Link self = controllerLink.slash(id).slash(AGGR).slash(aggrUUID).withSelfRel();
        Link up = controllerLink.slash(id).slash(AGGR).withRel("up");  
        Link netappLink = controllerLink.slash(id).withRel("related");  
        Link voluemLink = controllerLink.slash(id).slash(AGGR).slash(aggrUUID).slash(VOLUME).withRel("related"); 
        // The action query is joined onto the UUID before slash(), giving
        // n1/aggregate/a1?action=rename. Offline and online follow the same pattern.
        Link renameLink = controllerLink.slash(id).slash(AGGR).slash(aggrUUID+"?action=rename").withRel("action");
        Link offLineLink = controllerLink.slash(id).slash(AGGR).slash(aggrUUID+"?action=offline").withRel("action");
        Link onLineLink = controllerLink.slash(id).slash(AGGR).slash(aggrUUID+"?action=online").withRel("action");
        Link deleteLink = controllerLink.slash(id).slash(AGGR).slash(aggrUUID).withRel("delete");
        
        setSelf(self);
        setUp(up);
        setNetapp(netappLink);
        setVolumes(voluemLink);
        setRename(renameLink);
        setOffline(offLineLink);
        setOnline(onLineLink);
        setDelete(deleteLink);
    }
}
