/*
 * Builds the links of a snapvault's schedule list: self at the schedule collection URL, up to the
 * snapvault, and related to the netapp.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeSnapvaultSchedulesResourceLinks extends BaseResourceLinks {
	private Link netapp;
	
	private final static String SNAPVAULT="snapvault";
	private final static String SCHEDULE="schedule";
	
	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	/**
	 * For id n1 and snapvault s1, self is base/n1/snapvault/s1/schedule, up is
	 * base/n1/snapvault/s1 and related is base/n1. No create link is set here.
	 */
	void buildLinks(String id, String snapvaultUuid) {
		WebMvcLinkBuilder controllerLink=WebMvcLinkBuilder.linkTo(NetappController.class);
		WebMvcLinkBuilder netappIdLink=controllerLink.slash(id);
		WebMvcLinkBuilder snapvaultLink=netappIdLink.slash(SNAPVAULT);
		WebMvcLinkBuilder snapvaultUuidLink=snapvaultLink.slash(snapvaultUuid);
		WebMvcLinkBuilder scheduleLink=snapvaultUuidLink.slash(SCHEDULE);
		
		Link self=scheduleLink.withSelfRel();
		Link up=snapvaultUuidLink.withRel("up");
		Link netappLink=netappIdLink.withRel("related");
		
		setSelf(self);
		setUp(up);
		setNetapp(netappLink);
	}
}
