/*
 * Builds the hypermedia links for a volume's snapshot collection, rooted at NetappController's
 * mapping. Each build method sets self to the snapshot list and netapp to the netapp. It points
 * both up and volume at the volume itself, with rels up and related. The catalog variant appends
 * the request parameters to every path.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeVolumeSnapshotsResourceLinks extends BaseResourceLinks {
	private Link netapp;
	private Link volume;

	private static final String VOLUME = "volume";
	private static final String SNAPSHOT = "snapshot";

	public Link getNetapp() {
		return netapp;
	}

	public void setNetapp(Link netapp) {
		this.netapp = netapp;
	}

	public Link getVolume() {
		return volume;
	}

	public void setVolume(Link volume) {
		this.volume = volume;
	}

	/**
	 * For ids n1 and v2: self is .../n1/volume/v2/snapshot, up and volume are .../n1/volume/v2,
	 * and netapp is .../n1.
	 */
	public void buildLinks(String id, String volumeId) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

		Link self = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).withSelfRel();
		Link up = controllerLink.slash(id).slash(VOLUME).slash(volumeId).withRel("up");
		Link netapp = controllerLink.slash(id).withRel("related");
		Link volume = controllerLink.slash(id).slash(VOLUME).slash(volumeId).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netapp);
		setVolume(volume);
	}

	/**
	 * Builds the same four links with requestParams as the last step of each. Unlike the
	 * single-snapshot builder, this one is public.
	 */
	public void buildCatalogLinks(String id, String volumeId, String requestParams) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);

		Link self = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(SNAPSHOT).slash(requestParams).withSelfRel();
		Link up = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(requestParams).withRel("up");
		Link netapp = controllerLink.slash(id).slash(requestParams).withRel("related");
		Link volume = controllerLink.slash(id).slash(VOLUME).slash(volumeId).slash(requestParams).withRel("related");

		setSelf(self);
		setUp(up);
		setNetapp(netapp);
		setVolume(volume);
	}
}
