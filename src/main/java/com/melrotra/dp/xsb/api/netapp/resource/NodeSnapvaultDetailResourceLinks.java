/*
 * Builds the HATEOAS links for one snapvault resource and picks which action links to offer from
 * the relationship's state and status. Two package-private entry points either derive the builders
 * from the node id or take the node and list builders ready-made. Both end in one private method
 * that creates and sets the links.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSnapvaultDetailResourceLinks extends BaseResourceLinks {

	private Link netapp;
	private Link update;
	private Link resync;
	private Link abort;
	private Link schedule;
	/**
	 * These are the same strings the assembler compares against, so keep the two classes in step.
	 */
	private final String STATESNAPVAULTED = "snapvaulted";
	private final String STATUSIDLE = "idle";
	private final String STATUSTRANSFERRING = "transferring";

	private static final String SNAPVAULT = "snapvault";
	private static final String SCHEDULE = "schedule";

	/**
	 * Get link of related netapp node
	 * 
	 * @return
	 */
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	/**
	 * Get snapvault update link
	 * 
	 * @return
	 */
	public Link getUpdate() {
		return update;
	}

	public void setUpdate(Link update) {
		this.update = update;
	}

	/**
	 * Synchronize the relationship from the primary source volume to the
	 * secondary destination volume
	 * 
	 * @return
	 */
	public Link getResync() {
		return resync;
	}

	public void setResync(Link resync) {
		this.resync = resync;
	}

	/**
	 * Abort any active transfer sessions between the primary and secondary
	 * volumes
	 * 
	 * @return
	 */
	public Link getAbort() {
		return abort;
	}

	public void setAbort(Link abort) {
		this.abort = abort;
	}

	/**
	 * Link to schedule associated with the primary and secondary relationship
	 * 
	 * @return
	 */
	public Link getSchedule() {
		return schedule;
	}

	public void setSchedule(Link schedule) {
		this.schedule = schedule;
	}

	/**
	 * Appends the snapvault id to the given list builder to get the item builder.
	 */
	void buildLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder snapvaultLink, String snapvaultUuid, String state,
			String status) {
		WebMvcLinkBuilder snapvaultUuidLink = snapvaultLink.slash(snapvaultUuid);

		buildLinks(netappIdLink, snapvaultLink, snapvaultUuidLink, state, status);
	}

	/**
	 * For node n1 and snapvault s1 the builders point to B/n1, B/n1/snapvault and
	 * B/n1/snapvault/s1, where B is the NetappController base path.
	 */
	void buildLinks(String id, String snapvaultUuid, String state, String status) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink = controllerLink.slash(id);
		WebMvcLinkBuilder snapvaultLink = netappIdLink.slash(SNAPVAULT);
		WebMvcLinkBuilder snapvaultUuidLink = snapvaultLink.slash(snapvaultUuid);

		buildLinks(netappIdLink, snapvaultLink, snapvaultUuidLink, state, status);
	}

	private void buildLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder snapvaultLink,
			WebMvcLinkBuilder snapvaultUuidLink, String state, String status) {
		// Self, edit, delete, schedule and the three action links build on the item path. Up and
		// create both point to the list, and related points to the node.
		Link self = snapvaultUuidLink.withSelfRel();
		Link up = snapvaultLink.withRel("up");
		Link netapp = netappIdLink.withRel("related");
		Link create = snapvaultLink.withRel("create");
		Link edit = snapvaultUuidLink.withRel("edit");
		Link delete = snapvaultUuidLink.withRel("delete");
		Link updateLink = snapvaultUuidLink.slash("?action=update").withRel("action");
		Link resyncLink = snapvaultUuidLink.slash("?action=resync").withRel("action");
		Link abortLink = snapvaultUuidLink.slash("?action=abort").withRel("action");
		Link scheduleLink = snapvaultUuidLink.slash(SCHEDULE).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netapp);
		setCreate(create);
		// Action links are offered only in the states that allow them
		if (STATESNAPVAULTED.equals(state)) {
			setEdit(edit);
		}
		// Delete, like self, up, related, create and schedule, is set in every state.
		setDelete(delete);
		// State snapvaulted with status idle gives edit, update and resync but no abort. State
		// source with status transferring gives abort only among these.
		if (STATESNAPVAULTED.equals(state) && STATUSIDLE.equals(status)) {
			setUpdate(updateLink);
		}

		if (STATESNAPVAULTED.equals(state) && STATUSIDLE.equals(status)) {
			setResync(resyncLink);
		}

		// Abort depends on status alone, so it is offered in any state while a transfer is
		// running.
		if (STATUSTRANSFERRING.equals(status)) {
			setAbort(abortLink);
		}
		setSchedule(scheduleLink);
	}

}
