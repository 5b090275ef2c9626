/*
 * Builds the links of one schedule detail resource. Self, edit and delete point at the schedule's
 * own URL; up and create point at the schedule collection; separate fields link to the snapvault
 * and the netapp. Both package-level entry points end in one private method that turns builders
 * into links.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSnapvaultScheduleDetailResourceLinks extends BaseResourceLinks {
	private Link netapp;
	private Link snapvault;
	
	private final static String SNAPVAULT="snapvault";
	private final static String SCHEDULE="schedule";
	
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}
	
	public Link getSnapvault() {
		return snapvault;
	}

	public void setSnapvault(Link snapvault) {
		this.snapvault = snapvault;
	}

	/**
	 * Only appends scheduleUuid to scheduleLink; the other two builders are used as given, so they
	 * must already point at the netapp and snapvault URLs.
	 */
	void buildLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder snapvaultUuidLink, WebMvcLinkBuilder scheduleLink, String scheduleUuid) {
		WebMvcLinkBuilder scheduleUuidLink=scheduleLink.slash(scheduleUuid);
		
		buildLinks(netappIdLink, snapvaultUuidLink, scheduleLink, scheduleUuidLink);
	}
	
	/**
	 * For id n1, snapvault s1 and schedule k1 the self link is the controller base followed by
	 * /n1/snapvault/s1/schedule/k1.
	 */
	void buildLinks(String id, String snapvaultUuid, String scheduleUuid) {
		WebMvcLinkBuilder controllerLink=WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink=controllerLink.slash(id);
		WebMvcLinkBuilder snapvaultLink=netappIdLink.slash(SNAPVAULT);
		WebMvcLinkBuilder snapvaultUuidLink=snapvaultLink.slash(snapvaultUuid);
		WebMvcLinkBuilder scheduleLink=snapvaultUuidLink.slash(SCHEDULE);
		WebMvcLinkBuilder scheduleUuidLink=scheduleLink.slash(scheduleUuid);
		
		buildLinks(netappIdLink, snapvaultUuidLink, scheduleLink, scheduleUuidLink);
	}
	
	/**
	 * The snapvault and netapp links both carry rel "related" and are held in separate fields.
	 */
	private void buildLinks(WebMvcLinkBuilder netappIdLink, WebMvcLinkBuilder snapvaultUuidLink, WebMvcLinkBuilder scheduleLink, WebMvcLinkBuilder scheduleUuidLink) {
		Link self=scheduleUuidLink.withSelfRel();
		Link up=scheduleLink.withRel("up");
		Link snapvaultLink=snapvaultUuidLink.withRel("related");
		Link netappLink=netappIdLink.withRel("related");
		Link createLink=scheduleLink.withRel("create");
		Link editLink=scheduleUuidLink.withRel("edit");
		Link deleteLink=scheduleUuidLink.withRel("delete");
		
		setSelf(self);
		setUp(up);
		setSnapvault(snapvaultLink);
		setNetapp(netappLink);
		setCreate(createLink);
		setEdit(editLink);
		setDelete(deleteLink);
	}
}
