/*
 * Link set for a single replication, covering navigation plus the create, edit, delete and six
 * action links. buildLinks fills every field from a node id and a replication id.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeReplicationDetailResourceLinks extends BaseResourceLinks {

	private Link netapp;
	private Link create;
	private Link edit;
	private Link delete;
	private Link disable;
	private Link enable;
	private Link start;
	private Link stop;
	private Link brk;
	private Link resync;

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link storeOne) {
		this.netapp = storeOne;
	}

	public Link getCreate() {
		return create;
	}

	/**
	 * Overrides the base class setter, so calls made through the BaseResourceLinks type store the
	 * link in this class's field.
	 */
	@Override
	public void setCreate(Link create) {
		this.create = create;
	}

	public Link getEdit() {
		return edit;
	}

	@Override
	public void setEdit(Link edit) {
		this.edit = edit;
	}

	public Link getDelete() {
		return delete;
	}

	@Override
	public void setDelete(Link delete) {
		this.delete = delete;
	}

	public Link getDisable() {
		return disable;
	}

	public void setDisable(Link disable) {
		this.disable = disable;
	}

	public Link getEnable() {
		return enable;
	}

	public void setEnable(Link enable) {
		this.enable = enable;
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

	public Link getBrk() {
		return brk;
	}

	public void setBrk(Link brk) {
		this.brk = brk;
	}

	public Link getResync() {
		return resync;
	}

	public void setResync(Link resync) {
		this.resync = resync;
	}

	private final static String REPLICATION = "replication";

	/**
	 * Every link is derived from the controller base path. For id "n1" and replicationUuid "r9":
	 * self, edit and delete all end in /n1/replication/r9, up and create end in /n1/replication,
	 * and related ends in /n1.
	 */
	void buildLinks(final String id, final String replicationUuid) {

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		Link self = controllerLink.slash(id).slash(REPLICATION).slash(replicationUuid).withSelfRel();
		// The up and create links share the collection path; a client tells them apart only by
		// their rel.
		Link up = controllerLink.slash(id).slash(REPLICATION).withRel("up");
		Link netapp = controllerLink.slash(id).withRel("related");
		Link create = controllerLink.slash(id).slash(REPLICATION).withRel("create");
		Link edit = controllerLink.slash(id).slash(REPLICATION).slash(replicationUuid).withRel("edit");
		Link delete = controllerLink.slash(id).slash(REPLICATION).slash(replicationUuid).withRel("delete");
		// The action is carried as a query parameter on the replication URL, for example
		// /n1/replication/r9?action=disable. All six action links share the rel "action", so a
		// client can tell them apart only by their href.
		Link disable = controllerLink.slash(id).slash(REPLICATION).slash(replicationUuid + "?action=disable").withRel("action");
		Link enable = controllerLink.slash(id).slash(REPLICATION).slash(replicationUuid + "?action=enable").withRel("action");
		Link start = controllerLink.slash(id).slash(REPLICATION).slash(replicationUuid + "?action=start").withRel("action");
		Link stop = controllerLink.slash(id).slash(REPLICATION).slash(replicationUuid + "?action=stop").withRel("action");
		Link brk = controllerLink.slash(id).slash(REPLICATION).slash(replicationUuid + "?action=break").withRel("action");
		Link resync = controllerLink.slash(id).slash(REPLICATION).slash(replicationUuid + "?action=resync").withRel("action");

		this.setSelf(self);
		this.setUp(up);
		this.setNetapp(netapp);
		this.setCreate(create);
		this.setEdit(edit);
		this.setDelete(delete);
		this.setDisable(disable);
		this.setEnable(enable);
		this.setStart(start);
		this.setStop(stop);
		this.setBrk(brk);
		this.setResync(resync);
	}

}
